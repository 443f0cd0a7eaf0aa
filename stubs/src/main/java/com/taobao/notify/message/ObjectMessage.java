/* Stand-in for the maker's com.taobao.notify client (Notify message broker): message carrying a serializable object (written from this repository's callers). */
package com.taobao.notify.message;

import java.io.Serializable;

public class ObjectMessage extends Message {

    private static final long serialVersionUID = 1L;

    private Serializable      object;

    public ObjectMessage() {
        super(MessageClassType.ObjectMessage);
    }

    public Serializable getObject() {
        return object;
    }

    public void setObject(Serializable object) {
        this.object = object;
    }
}
