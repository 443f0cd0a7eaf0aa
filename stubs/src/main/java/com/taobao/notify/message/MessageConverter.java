/* Stand-in for the maker's com.taobao.notify client (Notify message broker): turns stream and object messages into bytes messages (written from this repository's callers). */
package com.taobao.notify.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class MessageConverter {

    public static BytesMessage toBytesMessage(StreamMessage from) {
        return copy(from, from.getBody());
    }

    public static BytesMessage toBytesMessage(ObjectMessage from) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(from.getObject());
            oos.close();
            return copy(from, out.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static BytesMessage copy(Message from, byte[] body) {
        BytesMessage to = new BytesMessage(from.getMessageId());
        to.setTopic(from.getTopic());
        to.setMessageType(from.getMessageType());
        to.setGroupId(from.getGroupId());
        to.setCommitted(from.isCommitted());
        to.getProperties().putAll(from.getProperties());
        to.setBody(body);
        return to;
    }
}
