/*
 * Unchecked exception for persistence operations that are not supported, thrown with or without a
 * message.
 */
package com.normerix.biz.common.model.exception;

/**
 * 不支持的数据持久化操作异常。
 */
public class UnsupportedPersistenceException extends RuntimeException {

    private static final long serialVersionUID = 4051046350349218610L;

    public UnsupportedPersistenceException() {

    }

    public UnsupportedPersistenceException(String message) {
        super(message);
    }

}
