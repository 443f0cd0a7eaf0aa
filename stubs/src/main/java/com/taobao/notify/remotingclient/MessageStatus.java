/* Stand-in for the maker's com.taobao.notify client (Notify message broker): outcome of one delivery or check-back, with a per-delivery context map (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import java.util.HashMap;
import java.util.Map;

public class MessageStatus {

    private boolean             rollbackOnly;

    private String              reason;

    private Map<String, Object> context = new HashMap<String, Object>();

    public void setRollbackOnly() {
        this.rollbackOnly = true;
    }

    public boolean isRollbackOnly() {
        return rollbackOnly;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public Object getContext(String key) {
        return context.get(key);
    }

    public void setContext(String key, Object value) {
        context.put(key, value);
    }
}
