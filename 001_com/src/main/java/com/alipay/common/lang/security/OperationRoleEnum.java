/*
 * Fixed set of three operation roles whose authority string is the constant name, such as
 * "ROLE_SYSTEM".
 */
package com.alipay.common.lang.security;

/**
 * 操作角色枚举.
 */
public enum OperationRoleEnum implements OperationRole {
    /** 系统（Daemon） */
    ROLE_SYSTEM,

    /** Portal网关假人 */
    ROLE_FAKE_GATEWAY,

    /** 关联身份登录 */
    ROLE_LOGIN_ASSOCIATION;

    public String getAuthority() {
        return name();
    }
}
