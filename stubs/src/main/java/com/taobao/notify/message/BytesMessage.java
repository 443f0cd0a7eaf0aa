/* Stand-in for the maker's com.taobao.notify client (Notify message broker): message with a byte[] body (written from this repository's callers). */
package com.taobao.notify.message;

public class BytesMessage extends Message {

    private static final long serialVersionUID = 1L;

    private byte[]            body;

    public BytesMessage() {
        super(MessageClassType.BytesMessage);
    }

    public BytesMessage(byte[] id) {
        this();
        setMessageId(id);
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
