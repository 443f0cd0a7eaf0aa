/* Stand-in for the maker's com.taobao.notify client (Notify message broker): details of one subscription (written from this repository's callers). */
package com.taobao.notify.config;

public class SubscriptMsgDetailInfo {

    private int     waterMark = -1;

    private boolean persistence;

    public int getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(int waterMark) {
        this.waterMark = waterMark;
    }

    public boolean isPersistence() {
        return persistence;
    }

    public void setPersistence(boolean persistence) {
        this.persistence = persistence;
    }
}
