/*
 * Carries filter and paging values for local event lookups: topic, event code, tenant id, a
 * store-date window, plus offset and row count. DAO implementations receive it as is. A fresh
 * instance starts at offset 0 with 20 rows, and every filter field is null. Recovery code sets
 * only the row count and leaves the filters unset.
 */
package com.alipay.common.event.ext.localevent;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 本地事件查询条件定义
 * 
 *
 */
public class LocalEventQuery {

    /**
     * Default rows
     */
    private static final int DEFAULT_ROWS = 20;

    /**
     * Topic
     */
    private String           topic;

    /**
     * Eventcode
     */
    private String           eventcode;

    /**
     * Tenant id
     */
    private String           tenantId;

    /**
     * Store date begin
     */
    private Date             storeDateBegin;

    /**
     * Store date end
     */
    private Date             storeDateEnd;

    /**
     * Offset
     */
    private int              offset;

    /**
     * Rows
     */
    private int              rows = DEFAULT_ROWS;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getEventcode() {
        return eventcode;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setStoreDateBegin(Date storeDateBegin) {
        this.storeDateBegin = storeDateBegin;
    }

    public Date getStoreDateBegin() {
        return storeDateBegin;
    }

    public void setStoreDateEnd(Date storeDateEnd) {
        this.storeDateEnd = storeDateEnd;
    }

    public Date getStoreDateEnd() {
        return storeDateEnd;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getRows() {
        return rows;
    }

    /**
     * No bounds are enforced here; any value, including zero or a negative number, is passed on
     * unchanged.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Reflection lists every field, nulls included, which is the text the recovery debug logs
     * print for a query.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
