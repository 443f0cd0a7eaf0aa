/*
 * Plain row bean for a user's trusted MAC address with id, userId, the MAC string, a memo and two
 * timestamps. UserMacsDAO uses it both as values to write and as match criteria.
 */
package com.normerix.biz.dal.extra.dataobject;

import java.util.Date;

/**
 * user_macs_X_Y 表的一行: 用户的可信MAC
 */
public class MacDO {
    private String id;
    private String userId;
    private String mac;
    private String memo;
    /**
     * The getters hand back the stored Date objects themselves, so mutating one alters this bean.
     */
    private Date   gmtModify;
    private Date   gmtExpect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Date getGmtModify() {
        return gmtModify;
    }

    public void setGmtModify(Date gmtModify) {
        this.gmtModify = gmtModify;
    }

    public Date getGmtExpect() {
        return gmtExpect;
    }

    public void setGmtExpect(Date gmtExpect) {
        this.gmtExpect = gmtExpect;
    }
}
