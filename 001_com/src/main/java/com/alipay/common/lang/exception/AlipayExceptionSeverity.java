/*
 * Severity levels numbered 1 to 4, from MINOR to CRITICAL, used as the int severity the exceptions
 * here carry.
 */
package com.alipay.common.lang.exception;

/**
 * 异常的严重性.
 * 
 */
public interface AlipayExceptionSeverity {
    public static final int MINOR    = 1;
    public static final int NORMAL   = 2;
    public static final int MAJOR    = 3;
    public static final int CRITICAL = 4;
}
