/*
 * Serializable type with no fields; instances hold no operator data.
 */
package com.alipay.common.lang.security;

import java.io.Serializable;

/**
 * 操作员身份（随操作上下文传递）.
 */
public class OperatorPrincipal implements Serializable {
    private static final long serialVersionUID = 1L;
}
