/*
 * Converts a UniformEvent to and from Hessian 2 binary form, with Base64 text variants, and
 * formats dates with a fixed pattern. All conversions share one static SerializerFactory. Each
 * call builds its own streams, so calls never share stream state.
 */
package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * 本地事件工具类
 * 
 *
 */
public final class LocalEventUtils {

    /**
     * 默认字符集
     */
    private static final String                     DEFAULT_CHARSET         = "UTF-8";

    /** 日期格式 */
    private static final String                     DATE_FORMAT_PATTERN     = "yyyy-MM-dd HH:mm:ss";

    /** 序列化反序列化接口默认工厂类 */
    private static final SerializerFactory          DEFAULT_SERIALIZER_FACTORY  = new SerializerFactory();

    /**
     * 序列化本地事件
     * 
     * @param uniformEvent
     * @return
     * @throws IOException
     */
    public static byte[] serializeLocalEvent(UniformEvent uniformEvent) throws IOException {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Hessian2Output h2out = new Hessian2Output(bout);
        h2out.setSerializerFactory(DEFAULT_SERIALIZER_FACTORY);

        h2out.writeObject(uniformEvent);
        // Flushing pushes Hessian's buffered output into bout; calling toByteArray before the
        // flush could return incomplete bytes.
        h2out.flush();

        byte[] bytes = bout.toByteArray();

        h2out.close();
        bout.close();

        return bytes;
    }

    /**
     * 序列化本地事件返回String
     * 
     * @param uniformEvent
     * @return
     * @throws IOException
     */
    public static String serializeLocalEventToString(UniformEvent uniformEvent) throws IOException {
        byte[] bytes = serializeLocalEvent(uniformEvent);
        
        // Base64 output is ASCII, so turning it into a UTF-8 string keeps every character, and
        // deserializeLocalEventFromString reverses both steps.
        byte[] bytesBase64 = Base64.encodeBase64(bytes);
        
        return new String(bytesBase64, Charset.forName(DEFAULT_CHARSET));
    }

    /**
     * 反序列化本地事件
     * 
     * @param bytes
     * @return
     * @throws IOException
     */
    public static UniformEvent deserializeLocalEvent(byte[] bytes) throws IOException {

        Object object;
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
        Hessian2Input h2in = new Hessian2Input(bin);
        h2in.setSerializerFactory(DEFAULT_SERIALIZER_FACTORY);

        object = h2in.readObject();
        h2in.close();
        bin.close();

        UniformEvent uniformEvent = null;
        // Any other decoded type is rejected with IOException, so callers only ever receive a
        // UniformEvent.
        if (object instanceof UniformEvent) {
            uniformEvent = (UniformEvent) object;
        } else {
            throw new IOException("Unexpected object type [" + object.getClass().getName()
                                  + "] when deserializing local event");
        }

        return uniformEvent;
    }
    
    /**
     * 反序列化本地事件
     * 
     * @param eventString
     * @return
     * @throws IOException
     */
    public static UniformEvent deserializeLocalEventFromString(String eventString) throws IOException {
        byte[] bytesBase64 = eventString.getBytes(Charset.forName(DEFAULT_CHARSET));
        byte[] bytes = Base64.decodeBase64(bytesBase64);
        
        return LocalEventUtils.deserializeLocalEvent(bytes);
    }

    /**
     * 格式化日期
     * 
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // result uses the default time zone and a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        return sdf.format(date);
    }
}
