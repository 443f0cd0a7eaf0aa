package com.alipay.common.tracer;

/**
 * Runtime exception used to wrap a cause
 */
public class BizRuntimeException extends RuntimeException {

    /**
     * Keeps the throwable as the cause so it can be thrown unchecked; the message becomes
     * cause.toString(), or null for a null cause.
     */
    public BizRuntimeException(Throwable cause) {
        super(cause);
    }

}
