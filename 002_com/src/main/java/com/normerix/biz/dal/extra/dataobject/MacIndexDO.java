package com.normerix.biz.dal.extra.dataobject;

import java.util.Date;

/**
 * mac_index_X_Y表的数据对象，tableName为所在的表
 */
public class MacIndexDO {

    private String clientMac;
    private String userId;
    private String tableName;
    private Date updateTime;

    public String getClientMac() {
        return clientMac;
    }

    public void setClientMac(String clientMac) {
        this.clientMac = clientMac;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
