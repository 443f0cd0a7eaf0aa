/* Stand-in for the maker's com.taobao.notify client (Notify message broker): message base type, properties held as Strings, delivery attributes (written from this repository's callers). */
package com.taobao.notify.message;

import com.taobao.notify.tools.FlagTranslator;
import com.taobao.notify.utils.UniqId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MessageClassType {
        BytesMessage, StringMessage, StreamMessage, ObjectMessage
    }

    public enum Charset {
        UTF8, GBK
    }

    private byte[]              messageId;
    private String              messageIdString;
    private String              topic;
    private String              messageType;
    private String              groupId;
    private boolean             committed;
    Map<String, String>         properties    = new HashMap<String, String>();
    private int                 postTimeout   = -1;
    private int                 clientPostTimeout;
    private int                 timeToLive;
    private long                postDelayTime;
    private int                 priority      = 5;
    int                         flag;
    short                       deliverCount;
    long                        GMTCreate;
    long                        GMTLastDelivery;
    private int                 DLQTime;
    private String              publisherHostName;
    long                        bornTime      = System.currentTimeMillis();

    protected Message(MessageClassType type) {
        flag = FlagTranslator.setOriginType(FlagTranslator.setBackConcreteType(0, type), type);
    }

    public byte[] getMessageId() {
        return messageId;
    }

    public void setMessageId(byte[] messageId) {
        this.messageId = messageId;
    }

    public String getMessageIdString() {
        return messageIdString != null ? messageIdString : UniqId.getInstance().bytes2string(messageId);
    }

    public void setMessageIdString(String messageIdString) {
        this.messageIdString = messageIdString;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setCommitted(boolean committed) {
        this.committed = committed;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setStringProperty(String key, String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }

    public String getStringProperty(String key) {
        return properties.get(key);
    }

    public void setBooleanProperty(String key, boolean value) {
        properties.put(key, String.valueOf(value));
    }

    public void setByteProperty(String key, byte value) {
        properties.put(key, String.valueOf(value));
    }

    public byte getByteProperty(String key) {
        return Byte.parseByte(properties.get(key));
    }

    public boolean propertyExists(String key) {
        return properties.containsKey(key);
    }

    public int getPostTimeout() {
        return postTimeout;
    }

    public void setPostTimeout(int postTimeout) {
        this.postTimeout = postTimeout;
    }

    public void setClientPostTimeout(int clientPostTimeout) {
        this.clientPostTimeout = clientPostTimeout;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    /** absolute expiry time in seconds since the epoch, 0 = never */
    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    public long getPostDelayTime() {
        return postDelayTime;
    }

    public void setPostDelayTime(long postDelayTime) {
        this.postDelayTime = postDelayTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority < 1 || priority > 10) {
            throw new IllegalArgumentException("priority must be in 1..10");
        }
        this.priority = priority;
    }

    public void setSendOnceMessage(boolean sendOnce) {
        flag = FlagTranslator.setSendOnceMessage(flag, sendOnce);
    }

    public short getDeliverCount() {
        return deliverCount;
    }

    public long getGMTCreate() {
        return GMTCreate;
    }

    public long getGMTLastDelivery() {
        return GMTLastDelivery;
    }

    public int getDLQTime() {
        return DLQTime;
    }

    public void setDLQTime(int dLQTime) {
        DLQTime = dLQTime;
    }

    public String getPublisherHostName() {
        return publisherHostName;
    }

    public void setPublisherHostName(String publisherHostName) {
        this.publisherHostName = publisherHostName;
    }

    public int getFlag() {
        return flag;
    }

    public long getBornTime() {
        return bornTime;
    }

    public String toString() {
        return getClass().getSimpleName() + "[id=" + getMessageIdString() + ", topic=" + getTopic() + ", type="
               + getMessageType() + ", props=" + properties + "]";
    }
}
