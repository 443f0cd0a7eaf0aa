/*
 * Serializable type with no fields, so instances carry no data.
 */
package com.alipay.common.lang.security;

import java.io.Serializable;

/**
 * 业务上下文（随操作上下文传递）.
 */
public class BizContext implements Serializable {
    private static final long serialVersionUID = 1L;
}
