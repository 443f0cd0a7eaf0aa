/* Stand-in for the maker's com.taobao.remoting serialization: protocol 4 = Hessian2 through the hessian jar, with the
 * given class loader (written from this repository's callers). */
package com.taobao.remoting.serialize;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SerializationUtil {

    public static final byte HESSIAN2 = 4;

    public static Serialization getDefaultSerialization() {
        return getSerializationByClassLoader(Thread.currentThread().getContextClassLoader());
    }

    public static Serialization getSerializationByClassLoader(ClassLoader classLoader) {
        return new Serialization(new SerializerFactory(classLoader));
    }

    public static class Serialization {

        private final SerializerFactory factory;

        Serialization(SerializerFactory factory) {
            this.factory = factory;
        }

        public byte[] serialize(byte protocol, Object obj) throws IOException {
            check(protocol);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Hessian2Output out = new Hessian2Output(bytes);
            out.setSerializerFactory(factory);
            out.writeObject(obj);
            out.close();
            return bytes.toByteArray();
        }

        public Object deserialize(byte protocol, byte[] data, int offset) throws IOException {
            check(protocol);
            Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(data, offset, data.length - offset));
            in.setSerializerFactory(factory);
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        }

        private void check(byte protocol) throws IOException {
            if (protocol != HESSIAN2) {
                throw new IOException("Unsupported serialization protocol [" + protocol + "]");
            }
        }
    }
}
