/*
 * Holds the string names of the middleware component types, such as rpc, antq and ddssdk. Each
 * value is a lowercase literal and the class has no behaviour.
 */
package com.alipay.common.tracer.middleware.constants;

/**
 * 应用型规范 基本组件类型
 *
 */
public class AlipayTracerConstants {
    /**
     * These are plain string values; changing one changes the component type name wherever that
     * constant is referenced.
     */
    public final static String RPC_TYPE           = "rpc";

    // REST请求
    public final static String REST_TYPE          = "rest";

    public final static String MESSAGE_TYPE       = "message";

    public final static String ZDALDB_TYPE        = "zdaldb";

    public final static String ZDALHBASE_TYPE     = "zdalhbase";

    public final static String SCHEDULER_TYPE     = "scheduler";

    public final static String ZDALOCS_TYPE       = "zdalocs";

    public final static String ZDALOSS_TYPE       = "zdaloss";

    public final static String ZDALOTS_TYPE       = "zdalots";

    public final static String ZDALTAIR_TYPE       = "zdaltair";

    public final static String DDSSDK_TYPE        = "ddssdk";

    public final static String ZQUEUE_TYPE        = "zqueue";

    public final static String HTTPCLIENT_TYPE     = "httpclient";

    public final static String RPC2JVM_TYPE       = "rpc2jvm";

    public final static String SOFAMVC_TYPE       = "sofamvc";

    public final static String ZCACHE_TYPE        = "zcache";

    public final static String COMMONLOGGER_TYPE  = "commonlogger";

    public final static String ANTQ_TYPE          = "antq";

    public final static String MQ_TYPE            = "mq";

}
