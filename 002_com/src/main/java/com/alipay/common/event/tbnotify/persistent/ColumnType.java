/*
 * Column kinds per property; Default defers to the property's Java type.
 */
package com.alipay.common.event.tbnotify.persistent;

/**
 * 描述列的数据类型
 * 
 */
public enum ColumnType {
    Default,
    String,
    Long,
    TimeStamp,
    Blob,
    Int,
    Double,
    Boolean,
    Short,
    Clob
};
