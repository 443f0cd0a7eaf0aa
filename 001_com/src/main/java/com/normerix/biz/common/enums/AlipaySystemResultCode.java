/*
 * Declares one system-level result code constant, for a resource limit being exceeded, built
 * through the inherited create factory.
 */
package com.normerix.biz.common.enums;

import com.alibaba.biz.command.result.ResultCode;

/**
 * 系统错误码
 * 
 */
public class AlipaySystemResultCode extends ResultCode {
    private static final long serialVersionUID = -6869364693992106426L;

    public static final AlipaySystemResultCode RESOURCE_LIMIT_EXCEED =    (AlipaySystemResultCode) create();

}
