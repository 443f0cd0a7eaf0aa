/*
 * EventDO plus the name of the event_X_Y table it lives in or is written to.
 */
package com.normerix.biz.dal.extra.dataobject;

import com.normerix.biz.dal.dataobject.EventDO;

/**
 * 分表event_X_Y的数据对象，tableName为所在的表
 */
public class EventMySQLDO extends EventDO {

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
