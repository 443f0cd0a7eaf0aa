/* Stand-in for the maker's ambush (com.alipay.ambush) interception/data-collection catalog: map-backed context of one send or receive; no interceptors or commands are registered here, so the wrapped call simply runs (written from this repository's callers). */
package com.alipay.ambush.context;

import java.util.HashMap;
import java.util.Properties;

public class MsgBrokerContext extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public void setLogTime(long logTime) {
        put("logTime", logTime);
    }

    public void setTopic(String topic) {
        put("topic", topic);
    }

    public void setMessageType(String messageType) {
        put("messageType", messageType);
    }

    public void setAppName(String appName) {
        put("appName", appName);
    }

    public void setTracerID(String tracerId) {
        put("tracerId", tracerId);
    }

    public void setRpcID(String rpcId) {
        put("rpcId", rpcId);
    }

    public void setEventPayload(Object payload) {
        put("eventPayload", payload);
    }

    public void setProperties(Properties properties) {
        put("properties", properties);
    }
}
