/*
 * Unchecked exception whose message names the table, column, key and offending value. The long-key
 * constructor converts the key with String.valueOf and delegates to the String-key constructor.
 */
package com.normerix.biz.common.model.exception;

/**
 * 数据完整型约束异常。
 */
public class DataInvalidException extends RuntimeException {

    private static final long serialVersionUID = 3258417248337998897L;

    public DataInvalidException(String table, String column, String key, Object value) {
        super("Data is invalid (table=" + table + "; column=" + column + "; key=" + key + "; value=" + value);
    }

    public DataInvalidException(String table, String column, long key, Object value) {
        this(table, column, String.valueOf(key), value);
    }
}
