/* Stand-in for the maker's com.taobao.notify client (Notify message broker): access to the broker-managed fields of a message (written from this repository's callers). */
package com.taobao.notify.message;

import com.taobao.notify.tools.FlagTranslator;

import java.util.Map;

public class MessageAccessor {

    public static void setGMTCreate(Message message, long time) {
        message.GMTCreate = time;
    }

    public static void setGMTLastDelivery(Message message, long time) {
        message.GMTLastDelivery = time;
    }

    public static void setDeliveryCount(Message message, short count) {
        message.deliverCount = count;
    }

    public static void setFlag(Message message, int flag) {
        message.flag = flag;
    }

    public static void setBornTime(Message message, long time) {
        message.bornTime = time;
    }

    public static void setUserDefinedProperties(Message message, Map<String, String> properties) {
        message.properties.clear();
        if (properties != null) {
            message.properties.putAll(properties);
        }
    }

    public static Message.MessageClassType getConcreteType(Message message) {
        return FlagTranslator.getConcreteType(message.getFlag());
    }
}
