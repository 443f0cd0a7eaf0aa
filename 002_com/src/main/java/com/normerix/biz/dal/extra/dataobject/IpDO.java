/*
 * Plain row bean for a user's trusted city. It holds the id and userId, an IP string, the same
 * country, province and city fields as IPInfo, a memo and two timestamps. UserIpsDAO takes it both
 * as values to write and as criteria to match.
 */
package com.normerix.biz.dal.extra.dataobject;

import java.util.Date;

/**
 * user_ips_X_Y 表的一行: 用户的可信城市
 */
public class IpDO {
    private String id;
    private String userId;
    /**
     * Held as text, not as the packed number that AbstractIPRepository looks up.
     */
    private String ip;
    private String city;
    private String province;
    private String country;
    private String memo;
    /**
     * The getters return the stored Date objects themselves, so changing a returned Date changes
     * this bean.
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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
