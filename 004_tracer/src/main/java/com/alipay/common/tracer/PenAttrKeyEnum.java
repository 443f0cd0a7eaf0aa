/*
 * Attribute keys carried alongside a trace, each constant pairing the short key string that
 * getName returns with a description. TRACK_ID and TRACKER_ID share the key "trackerId", so
 * getName gives the same string for both.
 */
package com.alipay.common.tracer;

/**
 * pen attr key enum
 */
public enum PenAttrKeyEnum {

    /**
     * 全链路压测uid
     */
    LOAD_TEST_UID("uid", "全链路压测uid"),

    /**
     * 全链路压测标识
     */
    LOAD_TEST_MARK("mark", "全链路压测标识"),

    /**
     * 全站用户行为分析id
     */
    TRACK_ID("trackerId", "全站用户行为分析id"),

    /**
     * 全站用户行为分析id
     */
    TRACKER_ID("trackerId", "全站用户行为分析id"),

    /**
     * 方法追踪id
     */
    METHOD_TRACING_ID("methodTracing", "method tracing id");

    /**
     * Key string that getName exposes, as in "uid" for LOAD_TEST_UID.
     */
    private String name;
    private String desc;

    /**
     * Sets the key string and its description once per constant; neither field is reassigned after
     * this.
     */
    PenAttrKeyEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

}
