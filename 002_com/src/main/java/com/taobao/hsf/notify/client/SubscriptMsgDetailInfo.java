package com.taobao.hsf.notify.client;

/**
 * 消息订阅需要的其他信息
 * 
 */
public class SubscriptMsgDetailInfo {

    /*
     * if the msg is persistence
     */
    private boolean persistence = true;

    /*
     * water mark of message counter
     */
    private int waterMark = -1;

    /**
     * The no-argument constructor keeps the defaults: persistent, with a water mark of -1.
     */
    public SubscriptMsgDetailInfo() {

    }

    /**
     * Both values are stored as given, with no range check on waterMark.
     */
    public SubscriptMsgDetailInfo(boolean persistence, int waterMark) {
        this.persistence = persistence;
        this.waterMark = waterMark;
    }

    /**
     * Getter method for property <tt>persistence</tt>.
     * 
     * @return property value of persistence
     */
    public boolean isPersistence() {
        return persistence;
    }

    /**
     * Setter method for property <tt>persistence</tt>.
     * 
     * @param persistence value to be assigned to property persistence
     */
    public void setPersistence(boolean persistence) {
        this.persistence = persistence;
    }

    /**
     * Getter method for property <tt>waterMark</tt>.
     * 
     * @return property value of waterMark
     */
    public int getWaterMark() {
        return waterMark;
    }

    /**
     * Setter method for property <tt>waterMark</tt>.
     * 
     * @param waterMark value to be assigned to property waterMark
     */
    public void setWaterMark(int waterMark) {
        this.waterMark = waterMark;
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        content.append("WaterMark: " + this.waterMark).append(", Persistence: " + this.persistence);
        return content.toString();
    }

}
