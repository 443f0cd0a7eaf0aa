/*
 * Row bean that links a client MAC to a user with a last-update time.
 */
package com.normerix.biz.dal.extra.dataobject;

import java.util.Date;

/**
 * mac_index_X_Y 表的一行: MAC 到用户的索引
 */
public class MacIndexDO {
    private String clientMac;
    private String userId;
    /**
     * Stored as update_time; JdbcMacIndexDAO filters and deletes rows by it.
     */
    private Date   updateTime;
    /**
     * Not a column: JdbcMacIndexDAO reads it to pick the table on insert and update, and rows it
     * loads leave it null.
     */
    private String tableName;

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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
