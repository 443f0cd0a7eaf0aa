/* Stand-in for the maker's com.taobao.notify client (Notify message broker): message with a String body (written from this repository's callers). */
package com.taobao.notify.message;

public class StringMessage extends Message {

    private static final long serialVersionUID = 1L;

    private String            body;

    public StringMessage(byte[] id) {
        super(MessageClassType.StringMessage);
        setMessageId(id);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
