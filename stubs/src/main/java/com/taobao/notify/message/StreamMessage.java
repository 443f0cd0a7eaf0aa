/* Stand-in for the maker's com.taobao.notify client (Notify message broker): message written as a byte stream (written from this repository's callers). */
package com.taobao.notify.message;

public class StreamMessage extends Message {

    private static final long serialVersionUID = 1L;

    private byte[]            body;

    public StreamMessage() {
        super(MessageClassType.StreamMessage);
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
