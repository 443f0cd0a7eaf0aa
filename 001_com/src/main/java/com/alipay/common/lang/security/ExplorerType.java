/*
 * Enumerates the client browser kinds, with OTHER when none is recognised.
 */
package com.alipay.common.lang.security;

/**
 * 目前使用的浏览器类型.
 *
 */
public enum ExplorerType {
    /**
     * 微软IE.
     */
    IE,

    FIRFOX, OPERA, CHROME, HTTPCLIENT,

    /**
     * 无法判断什么浏览器.
     */
    OTHER;
}
