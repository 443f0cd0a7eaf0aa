/*
 * Operation role built from any authority string, unlike the three fixed enum roles.
 */
package com.alipay.common.lang.security;

import java.io.Serializable;

/**
 * 以角色名构造的操作角色.
 */
public class POJOOperationRole implements OperationRole, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final, so the authority is set once at construction.
     */
    private final String      authority;

    public POJOOperationRole(String authority) {
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }
}
