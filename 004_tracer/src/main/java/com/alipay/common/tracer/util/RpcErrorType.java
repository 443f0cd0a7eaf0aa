/*
 * Enumerates categories of RPC call failure; each constant carries a fixed lowercase snake_case
 * label, which getDesc returns for use as a text value.
 */
package com.alipay.common.tracer.util;

/**
 * RPC调用异常分类
 */
public enum RpcErrorType {
    /**
     * 业务层异常
     */
    BIZ_ERROR("biz_error"),
    /**
     * 地址路由异常
     */
    ADDRESS_ROUTE_ERROR("address_route_error"),
    /**
     * 序列化异常
     */
    SERIALIZE_ERROR("serialize_error"),
    /**
     * 超时异常
     */
    TIMEOUT_ERROR("timeout_error"),
    /**
     * 未知异常
     */
    UNKNOWN_ERROR("unknown_error");

    private String desc;

    RpcErrorType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

}
