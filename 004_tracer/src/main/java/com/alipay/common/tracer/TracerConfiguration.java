/*
 * Static configuration front for the tracer: it defines property keys, builds digestTypeMap from
 * context type codes to default digest log names, and seeds default rolling, retention and
 * rpc-2-jvm settings when the class loads. Almost every setter and getter delegates to
 * SofaTracerConfiguration, so values written here can be read back there under the same key. The
 * map-valued setter rewrites keys through digestTypeMap before storing them. The method tracing
 * flag and the three filter chains are kept in volatile fields of this class and never pass
 * through SofaTracerConfiguration.
 */
package com.alipay.common.tracer;

import com.alipay.common.tracer.context.ContextType;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.reporter.type.TracerSystemLogEnum;
import com.alipay.common.tracer.methodtracing.MethodTracingFilterChain;
import com.alipay.common.tracer.tracer.ZdalDbTracer;
import com.alipay.common.tracer.tracer.ZdalHbaseTracer;
import com.alipay.common.tracer.tracer.ZdalOcsTracer;
import com.alipay.common.tracer.tracer.ZdalOssTracer;
import com.alipay.common.tracer.tracer.ZdalOtsTracer;
import com.alipay.common.tracer.tracer.ZdalTairTracer;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件定义
 *
 */
public class TracerConfiguration {

    ///////////////规定指定tracer日志的开关 ////////////////////
    /*disable_middleware_digest_log*/
    public static final String DISABLE_MIDDLEWARE_DIGEST_LOG_KEY = "disable_middleware_digest_log";

    ///disable_digest_log
    public static final String DISABLE_DIGEST_LOG_KEY = "disable_digest_log";

    //////////////////////tracer滚动日志配置//////////////////
    public static final String TRACER_GLOBAL_ROLLING_KEY     = "tracer_global_rolling_policy";
    /**
     * Key for the global log retention setting; this class defines the key but neither reads nor
     * writes it.
     */
    public static final String TRACER_GLOBAL_LOG_RESERVE_DAY = "tracer_global_log_reserve_day";

    //////////////各个子tracer的安全阀值 ///////////////////////
    public static final String ZDAL_DB_DIGEST_THREDSOLD     = "zdal_db_digest_log_threshold";
    /**
     * The threshold keys below are written as Integer values by the matching setters and read
     * through getIntegerDefaultIfNull, so an unset key falls back to the default constant of the
     * matching tracer class.
     */
    public static final String ZDAL_TAIR_DIGEST_THRESHOLD   = "zdal_tair_digest_log_threshold";

    // ocs/oss/ots/hbase/dds sdk安全阀值的配置字段
    public static final String ZDAL_OCS_DIGEST_THRESHOLD    = "zdal_ocs_digest_log_threshold";
    public static final String ZDAL_OSS_DIGEST_THRESHOLD    = "zdal_oss_digest_log_threshold";
    public static final String ZDAL_OTS_DIGEST_THRESHOLD    = "zdal_ots_digest_log_threshold";
    public static final String ZDAL_HBASE_DIGEST_THRESHOLD  = "zdal_hbase_digest_log_threshold";
    /**
     * Written by setDdsSDKDigestThreshold; this class has no getter for it.
     */
    public static final String DDS_SDK_DIGEST_THRESHOLD     = "dds_sdk_digest_threshold";

    /////////////////// stat log ///////////////////////////
    public static final String STAT_LOG_INTERVAL             = "stat_log_interval";
    /**
     * Seeded to "true" at the end of the static block, so rpc-2-jvm digest logging is on until
     * setEnableRpc2JvmDigestLog(false) is called.
     */
    public static final String ENABLE_RPC_2_JVM_DIGEST_LOG          = "enable_rpc_2_jvm_digest_log";

    //////////////////滚动日志和滚动策略的默认配置 /////////////////
    private static final String DEFAULT_LOG_REVERSE_CONFIG_STRING = "0D2H";

    /**
     * Held locally rather than in SofaTracerConfiguration, so setting a property with any key does
     * not change it; only setDisableMethodTracing does. It is volatile, so a change made on one
     * thread is seen by readers on other threads.
     */
    private static volatile boolean                                disableMethodTracing    = false;

    /**
     * The three chains stay null until their setters are called, and the getters return null
     * before that.
     */
    private static volatile MethodTracingFilterChain               rpcMethodTracingFilterChain;
    private static volatile MethodTracingFilterChain               mvcMethodTracingFilterChain;
    private static volatile MethodTracingFilterChain               msgMethodTracingFilterChain;

    /**
     * tracer对应类型和对应tracer已配置映射Map
     */
    public static Map<String, String>                              digestTypeMap           = new HashMap<String, String>();

    static {
        // 类型和日志名的映射
        digestTypeMap.put(String.valueOf(ContextType.TYPE_RPC_CLIENT), TracerLogEnum.RPC_CLIENT_DIGEST.getDefaultLogName());
        // Each key is the decimal string of a ContextType code, so a map given to
        // setProperty(String, Map) must use that same string form for its entries to be kept.
        digestTypeMap.put(String.valueOf(ContextType.TYPE_RPC_SERVER), TracerLogEnum.RPC_SERVER_DIGEST.getDefaultLogName());
        // Middleware error, biz success and biz fail map to TracerSystemLogEnum log names; the
        // other entries use TracerLogEnum.
        digestTypeMap.put(String.valueOf(ContextType.TYPE_MIDDLEWARE_ERROR), TracerSystemLogEnum.MIDDLEWARE_ERROR
            .getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_MSG_PUBLISHER), TracerLogEnum.MSG_PUB_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_MSG_SUBSCRIBER), TracerLogEnum.MSG_SUB_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_BIZ_SUCCESS), TracerSystemLogEnum.BIZ_SUCCESS.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_BIZ_FAIL), TracerSystemLogEnum.BIZ_FAIL.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_RPC_PROFILE), TracerLogEnum.RPC_PROFILE.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_HTTP_CLIENT), TracerLogEnum.HTTP_CLIENT_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_MVC), TracerLogEnum.SOFA_MVC_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ZDAL_DB), TracerLogEnum.ZDAL_DB_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ZDAL_TAIR), TracerLogEnum.ZDAL_TAIR_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ZDAL_OCS), TracerLogEnum.ZDAL_OCS_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ZDAL_OSS), TracerLogEnum.ZDAL_OSS_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ZDAL_OTS), TracerLogEnum.ZDAL_OTS_DIGEST.getDefaultLogName());
        // The scheduler, zqueue, rpc-2-jvm, rest, zcache, antq and dds entries follow the same
        // pattern of context type code to default digest log name.
        digestTypeMap.put(String.valueOf(ContextType.TYPE_SCHEDULER_SEND),
            TracerLogEnum.SCHEDULER_SEND_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_SCHEDULER_RECEIVE),
            TracerLogEnum.SCHEDULER_RECEIVE_DIGEST.getDefaultLogName());
        ////// mq/rpc2jvm trace
        digestTypeMap
            .put(String.valueOf(ContextType.TYPE_ZQUEUE_PUB), TracerLogEnum.ZQUEUE_PUB_DIGEST.getDefaultLogName());
        digestTypeMap
            .put(String.valueOf(ContextType.TYPE_ZQUEUE_SUB), TracerLogEnum.ZQUEUE_SUB_DIGEST.getDefaultLogName());
        digestTypeMap
            .put(String.valueOf(ContextType.TYPE_RPC_2_JVM), TracerLogEnum.RPC_2_JVM_DIGEST.getDefaultLogName());
        // Rest客户端/服务端日志
        digestTypeMap.put(String.valueOf(ContextType.TYPE_SOFA_REST_CLIENT), TracerLogEnum.SOFA_REST_CLIENT_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_SOFA_REST_SERVER), TracerLogEnum.SOFA_REST_SERVER_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ZCACHE), TracerLogEnum.ZCACHE_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ANTQ_PUBLISHER), TracerLogEnum.ANTQ_PUB_DIGEST.getDefaultLogName());
        digestTypeMap.put(String.valueOf(ContextType.TYPE_ANTQ_SUBSCRIBER), TracerLogEnum.ANTQ_SUB_DIGEST.getDefaultLogName());
        // dds sdk trace
        digestTypeMap.put(String.valueOf(ContextType.TYPE_DDS_SDK), TracerLogEnum.DDS_SDK_DIGEST.getDefaultLogName());

        // 默认滚动策略和日志保留策略
        setProperty(TracerLogEnum.ZDAL_DB_DIGEST.getRollingKey(),
            "'.'yyyy-MM-dd_HH");

        // Rolling patterns are stored under each log's rolling key and read back by
        // getRollingPolicy(TracerLogEnum); the quoted dot is a literal and the rest is a date-hour
        // pattern.
        setProperty(TracerLogEnum.ZDAL_TAIR_DIGEST.getRollingKey(),
            "'.'yyyy-MM-dd_HH");

        setProperty(TracerLogEnum.RPC_2_JVM_DIGEST.getRollingKey(),
            "'.'yyyy-MM-dd_HH");

        //////// 日志保留配置
        setProperty(TracerLogEnum.ZDAL_DB_DIGEST.getLogNameKey(),
            DEFAULT_LOG_REVERSE_CONFIG_STRING);

        // Retention is stored under getLogNameKey, which is the key
        // getLogReverseDay(TracerLogEnum) reads, so these seeded values are what that getter
        // returns until they are overwritten.
        setProperty(TracerLogEnum.ZDAL_TAIR_DIGEST.getLogNameKey(),
            DEFAULT_LOG_REVERSE_CONFIG_STRING);

        setProperty(TracerLogEnum.RPC_2_JVM_DIGEST.getLogNameKey(),
            DEFAULT_LOG_REVERSE_CONFIG_STRING);
        // Stored as a string, which is what isEnableRpc2JvmDigestLog parses.
        setProperty(ENABLE_RPC_2_JVM_DIGEST_LOG, "true");
    }

    /**
     * 设置配置项
     */
    public static void setProperty(String key, String value) {
        // All string-valued writes from this class, including the boolean and long setters, reach
        // SofaTracerConfiguration through this call.
        SofaTracerConfiguration.setProperty(key, value);
    }

    public static void setProperty(String key, Integer value) {
        SofaTracerConfiguration.setProperty(key, value);
    }

    /**
     * 对于Map类型参数需做key的映射
     */
    public static void setProperty(String key, Map<String, String> value) {
        // A null map is ignored, so any value stored earlier under the key stays in place.
        if (value != null) {
            Map<String, String> map = new HashMap<String, String>();
            // Entries whose key is not a known type code are dropped, and known codes are replaced
            // by their log names. For example, a map holding the RPC client code mapped to "x" and
            // "foo" mapped to "y" is stored as a single entry from the RPC client digest log name
            // to "x".
            for (String valueKey : value.keySet()) {
                if (digestTypeMap.containsKey(valueKey)) {
                    map.put(digestTypeMap.get(valueKey), value.get(valueKey));
                }
            }
            // The rebuilt map is stored even when it is empty, which overwrites any earlier value
            // for the key.
            SofaTracerConfiguration.setProperty(key, map);
        }
    }

    public static String getProperty(String key) {
        // Passes null as the default, so a missing key yields null.
        return SofaTracerConfiguration.getProperty(key, null);
    }

    public static Integer getInteger(String key) {
        return SofaTracerConfiguration.getInteger(key);
    }

    /**
     * Returns defaultValue only when no Integer is stored; a stored value of 0 is returned as 0.
     */
    public static Integer getIntegerDefaultIfNull(String key, Integer defaultValue) {
        Integer value = getInteger(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Map可能出现空的情况，则返回一个空Map
     */
    public static Map<String, String> getMapEmptyIfNull(String key) {
        // The null check yields a fresh map on each such call, so changes made to it are not
        // stored back.
        Map<String, String> value = SofaTracerConfiguration.getMapEmptyIfNull(key);
        return value == null ? new HashMap<String, String>() : value;
    }

    public static String getLogName(TracerLogEnum tracerLog) {
        return tracerLog.getDefaultLogName();
    }

    public static String getLogReverseDay(TracerLogEnum tracerLog) {
        // Retention for TracerLogEnum entries is looked up under getLogNameKey, the same key the
        // static block seeds.
        return SofaTracerConfiguration.getLogReserveConfig(tracerLog.getLogNameKey());
    }

    /**
     * 获取系统日志的滚动配置
     */
    public static String getRollingPolicy(TracerSystemLogEnum tracerSystemLogEnum) {
        return SofaTracerConfiguration.getRollingPolicy(tracerSystemLogEnum.getRollingKey());
    }

    public static String getLogName(TracerSystemLogEnum tracerLog) {
        return tracerLog.getDefaultLogName();
    }

    public static String getLogReverseDay(TracerSystemLogEnum tracerLog) {
        // System logs look up retention under getLogReverseKey, a different key from the one
        // TracerLogEnum entries use.
        return SofaTracerConfiguration.getLogReserveConfig(tracerLog.getLogReverseKey());
    }

    /**
     * 获取tracer日志的滚动配置
     */
    public static String getRollingPolicy(TracerLogEnum tracerLogEnum) {
        return SofaTracerConfiguration.getRollingPolicy(tracerLogEnum.getRollingKey());
    }

    public static String getProperty(String key, String defaultValue) {
        return SofaTracerConfiguration.getProperty(key, defaultValue);
    }

    /**
     * 获取是否打印rpc 2 jvm日志
     */
    public static boolean isEnableRpc2JvmDigestLog() {
        // Only a case-insensitive "true" enables it, so "TRUE" counts as true; a missing key or
        // any other text counts as false.
        String enabled = getProperty(ENABLE_RPC_2_JVM_DIGEST_LOG, null);
        return enabled != null && "true".equalsIgnoreCase(enabled);
    }

    public static boolean isDisableMethodTracing() {
        return disableMethodTracing;
    }

    public static boolean isDisableMiddleDigestLog() {
        // Parsed the same way as the rpc-2-jvm flag: only a case-insensitive "true" disables
        // middleware digest logs.
        String enabled = getProperty(DISABLE_MIDDLEWARE_DIGEST_LOG_KEY, null);
        return enabled != null && "true".equalsIgnoreCase(enabled);
    }

    public static void setDisableMiddleDigestLog(boolean disableMiddleDigestLog) {
        // Stores "true" or "false", which isDisableMiddleDigestLog reads back.
        TracerConfiguration.setProperty(DISABLE_MIDDLEWARE_DIGEST_LOG_KEY,
            String.valueOf(disableMiddleDigestLog));
    }

    public static MethodTracingFilterChain getRpcMethodTracingFilterChain() {
        return rpcMethodTracingFilterChain;
    }

    public static void setRpcMethodTracingFilterChain(MethodTracingFilterChain rpcMethodTracingFilterChain) {
        TracerConfiguration.rpcMethodTracingFilterChain = rpcMethodTracingFilterChain;
    }

    public static MethodTracingFilterChain getMvcMethodTracingFilterChain() {
        return mvcMethodTracingFilterChain;
    }

    public static void setMvcMethodTracingFilterChain(MethodTracingFilterChain mvcMethodTracingFilterChain) {
        TracerConfiguration.mvcMethodTracingFilterChain = mvcMethodTracingFilterChain;
    }

    public static MethodTracingFilterChain getMsgMethodTracingFilterChain() {
        return msgMethodTracingFilterChain;
    }

    public static void setMsgMethodTracingFilterChain(MethodTracingFilterChain msgMethodTracingFilterChain) {
        TracerConfiguration.msgMethodTracingFilterChain = msgMethodTracingFilterChain;
    }

    public static void setDisableMethodTracing(boolean disableMethodTracing) {
        TracerConfiguration.disableMethodTracing = disableMethodTracing;
    }

    public static long getStatLogInterval() {
        // No default is seeded for this key, so before setStatLogInterval is called the value is
        // null and Long.valueOf throws NumberFormatException, as it also does for non-numeric
        // text.
        return Long.valueOf(getProperty(STAT_LOG_INTERVAL));
    }

    public static void setStatLogInterval(long statLogInterval) {
        // Stored as a decimal string so that getStatLogInterval can parse it back to a long.
        TracerConfiguration.setProperty(STAT_LOG_INTERVAL, String.valueOf(statLogInterval));
    }

    /**
     * 设置DB 安全阀值
     */
    public static void setZdalDbDigestThreshold(int zdalDbDigestThreshold) {
        // Goes through the Integer overload, so getInteger can read the value back without parsing
        // text.
        TracerConfiguration
            .setProperty(ZDAL_DB_DIGEST_THREDSOLD, Integer.valueOf(zdalDbDigestThreshold));
    }

    public static int getZdalDbDigestThreshold() {
        // Falls back to ZdalDbTracer.DEFAULT_ZDAL_DB_DIGEST_THRESHOLD when nothing is stored under
        // the key.
        return getIntegerDefaultIfNull(ZDAL_DB_DIGEST_THREDSOLD, ZdalDbTracer.DEFAULT_ZDAL_DB_DIGEST_THRESHOLD);
    }

    public static void setZdalOcsDigestThreshold(int zdalOcsDigestThreshold) {
        TracerConfiguration
            .setProperty(ZDAL_OCS_DIGEST_THRESHOLD, Integer.valueOf(zdalOcsDigestThreshold));
    }

    public static int getZdalOcsDigestThreshold() {
        return getIntegerDefaultIfNull(ZDAL_OCS_DIGEST_THRESHOLD, ZdalOcsTracer.DEFAULT_ZDAL_OCS_DIGEST_THRESHOLD);
    }

    public static void setZdalOssDigestThreshold(int zdalOssDigestThreshold) {
        TracerConfiguration
            .setProperty(ZDAL_OSS_DIGEST_THRESHOLD, Integer.valueOf(zdalOssDigestThreshold));
    }

    public static void setZdalHbaseDigestThreshold(int zdalHbaseDigestThreshold) {
        TracerConfiguration
            .setProperty(ZDAL_HBASE_DIGEST_THRESHOLD, Integer.valueOf(zdalHbaseDigestThreshold));
    }

    public static int getZdalHbaseDigestThreshold() {
        // Falls back to the hbase tracer's default constant when the key is unset.
        return getIntegerDefaultIfNull(ZDAL_HBASE_DIGEST_THRESHOLD, ZdalHbaseTracer.DEFAULT_ZDAL_HBASE_DIGEST_THRESHOLD);
    }

    public static int getZdalOssDigestThreshold() {
        return getIntegerDefaultIfNull(ZDAL_OSS_DIGEST_THRESHOLD, ZdalOssTracer.DEFAULT_ZDAL_OSS_DIGEST_THRESHOLD);
    }

    public static void setZdalOtsDigestThreshold(int zdalOtsDigestThreshold) {
        TracerConfiguration
            .setProperty(ZDAL_OTS_DIGEST_THRESHOLD, Integer.valueOf(zdalOtsDigestThreshold));
    }

    public static int getZdalOtsDigestThreshold() {
        // Falls back to the ots tracer's default constant when the key is unset.
        return getIntegerDefaultIfNull(ZDAL_OTS_DIGEST_THRESHOLD, ZdalOtsTracer.DEFAULT_ZDAL_OTS_DIGEST_THRESHOLD);
    }

    /////////////////// 设置TAIR 安全阀值 ///////////////////////
    public static void setZdalTairDigestThreshold(int zdalTairDigestThreshold) {
        TracerConfiguration.setProperty(ZDAL_TAIR_DIGEST_THRESHOLD,
            Integer.valueOf(zdalTairDigestThreshold));
    }

    public static int getZdalTairDigestThreshold() {
        // Falls back to the tair tracer's default constant when the key is unset.
        return getIntegerDefaultIfNull(ZDAL_TAIR_DIGEST_THRESHOLD, ZdalTairTracer.DEFAULT_ZDAL_TAIR_DIGEST_THRESHOLD);
    }

    public static void setDdsSDKDigestThreshold(int digestThreshold) {
        setProperty(DDS_SDK_DIGEST_THRESHOLD, Integer.valueOf(digestThreshold));
    }

    public static void setDisableDigestLogs(Map<String, String> disableDigestLogs) {
        // Routed through the map overload, so each key is translated from a type code to a log
        // name, and unknown codes are dropped before storage.
        setProperty(DISABLE_DIGEST_LOG_KEY, disableDigestLogs);
    }

    public static void setEnableRpc2JvmDigestLog(boolean enableRpc2JvmDigestLog) {
        // Stores "true" or "false", which isEnableRpc2JvmDigestLog reads case-insensitively.
        setProperty(ENABLE_RPC_2_JVM_DIGEST_LOG, String.valueOf(enableRpc2JvmDigestLog));
    }
}
