/*
 * Maps each log category to three strings: a configuration key for the log file name, a default
 * file name, and a configuration key for the rolling policy. The constants are grouped by the
 * component they log for, mostly as digest and stat pairs, and end with a middleware error log and
 * a business failure log. Callers pick a constant and read its strings through the getters. The
 * setters overwrite those strings on the constant itself, and each enum constant exists once per
 * class loader, so every later reader of that constant sees the change.
 */
package com.alipay.common.tracer;

/**
 * Each constant passes its values in the order logNameKey, defaultLogName, rollingKey. For
 * example, RPC_CLIENT_DIGEST carries "rpc_client_digest_log_name", "rpc-client-digest.log" and
 * "rpc_client_digest_rolling". A default file name need not follow the constant's identifier:
 * ZQUEUE_PUB_DIGEST writes to "zqmsg-send-digest.log" and HTTP_CLIENT_DIGEST to
 * "httpclient-digest.log". Most file names use hyphens, but MIDDLEWARE_ERROR and BIZ_FAIL use
 * underscores, so copy the literal instead of deriving it from the constant name.
 */
public enum TracerLogEnum {
    /** rpc table digest log */
    RPC_CLIENT_DIGEST("rpc_client_digest_log_name", "rpc-client-digest.log", "rpc_client_digest_rolling"), RPC_SERVER_DIGEST(
                                                                                                                              "rpc_server_digest_log_name",
                                                                                                                              "rpc-server-digest.log",
                                                                                                                              "rpc_server_digest_rolling"), RPC_CLIENT_STAT(
                                                                                                                                                                            "rpc_client_stat_log_name",
                                                                                                                                                                            "rpc-client-stat.log",
                                                                                                                                                                            "rpc_client_stat_rolling"), RPC_SERVER_STAT(
                                                                                                                                                                                                                            "rpc_server_stat_log_name",
                                                                                                                                                                                                                            "rpc-server-stat.log",
                                                                                                                                                                                                                            "rpc_server_stat_rolling"), RPC_PROFILE(
                                                                                                                                                                                                                                                                    "rpc_profile_log_name",
                                                                                                                                                                                                                                                                    "rpc-profile.log",
                                                                                                                                                                                                                                                                    "rpc_profile_rolling"), RPC_2_JVM_DIGEST(
                                                                                                                                                                                                                                                                                                             "rpc_2_jvm_digest_log_name",
                                                                                                                                                                                                                                                                                                             "rpc-2-jvm-digest.log",
                                                                                                                                                                                                                                                                                                             "rpc_2_jvm_digest_rolling"), RPC_2_JVM_STAT(
                                                                                                                                                                                                                                                                                                                                                         "rpc_2_jvm_stat_log_name",
                                                                                                                                                                                                                                                                                                                                                         "rpc-2-jvm-stat.log",
                                                                                                                                                                                                                                                                                                                                                         "rpc_2_jvm_stat_rolling"),
    /** zdal table digest log */
    ZDAL_DB_DIGEST("zdal_db_digest_log_name", "zdal-db-digest.log", "zdal_db_digest_rolling"), ZDAL_DB_STAT(
                                                                                                             "zdal_db_stat_log_name",
                                                                                                             "zdal-db-stat.log",
                                                                                                             "zdal_db_stat_rolling"), ZDAL_HBASE_DIGEST(
                                                                                                                                                        "zdal_hbase_digest_hbase_name",
                                                                                                                                                        "zdal-hbase-digest.log",
                                                                                                                                                        "zdal_hbase_digest_rolling"), ZDAL_HBASE_STAT(
                                                                                                                                                                                                      "zdal_hbase_stat_log_name",
                                                                                                                                                                                                      "zdal-hbase-stat.log",
                                                                                                                                                                                                      "zdal_hbase_stat_rolling"),
    /** sofa mvc table digest log */
    SOFA_MVC_DIGEST("sofa_mvc_digest_log_name", "sofa-mvc-digest.log", "sofa_mvc_digest_rolling"), SOFA_MVC_STAT(
                                                                                                                  "sofa_mvc_stat_log_name",
                                                                                                                  "sofa-mvc-stat.log",
                                                                                                                  "sofa_mvc_stat_rolling"),
    /** zdal table digest log */
    ZDAL_TAIR_DIGEST("zdal_tair_digest_log_name", "zdal-tair-digest.log", "zdal_tair_digest_rolling"), ZDAL_TAIR_STAT(
                                                                                                                       "zdal_tair_stat_log_name",
                                                                                                                       "zdal-tair-stat.log",
                                                                                                                       "zdal_tair_stat_rolling"),
    /** zdal table digest log */
    ZDAL_OCS_DIGEST("zdal_ocs_diegst_log_name", "zdal-ocs-digest.log", "zdal_ocs_digest_rolling"), ZDAL_OCS_STAT(
                                                                                                                  "zdal_ocs_stat_log_name",
                                                                                                                  "zdal-ocs-stat.log",
                                                                                                                  "zdal_ocs_stat_rolling"),
    /** zdal table digest log */
    ZDAL_OSS_DIGEST("zdal_oss_digest_log_name", "zdal-oss-digest.log", "zdal_oss_digest_rolling"), ZDAL_OSS_STAT(
                                                                                                                  "zdal_oss_stat_log_name",
                                                                                                                  "zdal-oss-stat.log",
                                                                                                                  "zdal_oss_stat_rolling"),
    /** zdal table digest log */
    ZDAL_OTS_DIGEST("zdal_ots_digest_log_name", "zdal-ots-digest.log", "zdal_ots_digest_rolling"), ZDAL_OTS_STAT(
                                                                                                                  "zdal_ots_stat_log_name",
                                                                                                                  "zdal-ots-stat.log",
                                                                                                                  "zdal_ots_stat_rolling"),
    /** dds sdk table digest log */
    DDS_SDK_DIGEST("dds_sdk_digest_log_name", "dds-sdk-digest.log", "dds_sdk_digest_rolling"), DDS_SDK_STAT(
                                                                                                             "dds_sdk_stat_log_name",
                                                                                                             "dds-sdk-stat.log",
                                                                                                             "dds_sdk_stat_rolling"),
    /** mqclient table digest log */
    MSG_PUB_DIGEST("msg_pub_digest_log_name", "msg-pub-digest.log", "msg_pub_digest_rolling"), MSG_SUB_DIGEST(
                                                                                                               "msg_sub_digest_log_name",
                                                                                                               "msg-sub-digest.log",
                                                                                                               "msg_sub_digest_rolling"), MSG_PUB_STAT(
                                                                                                                                                       "msg_pub_stat_log_name",
                                                                                                                                                       "msg-pub-stat.log",
                                                                                                                                                       "msg_pub_stat_rolling"), MSG_SUB_STAT(
                                                                                                                                                                                             "msg_sub_stat_log_name",
                                                                                                                                                                                             "msg-sub-stat.log",
                                                                                                                                                                                             "msg_sub_stat_rolling"),
    /** httpclient table digest log */
    HTTP_CLIENT_DIGEST("http_client_digest_log_name", "httpclient-digest.log", "http_client_digest_rolling"), HTTP_CLIENT_STAT(
                                                                                                                                 "http_client_stat_log_name",
                                                                                                                                 "httpclient-stat.log",
                                                                                                                                 "http_client_stat_rolling"),
    /** scheduler init table digest log */
    SCHEDULER_RECEIVE_DIGEST("scheduler_receive_digest_log_name", "scheduler-receive-digest.log", "scheduler_receive_digest_rolling"), SCHEDULER_RECEIVE_STAT(
                                                                                                                                                              "scheduler_receive_stat_log_name",
                                                                                                                                                              "scheduler-receive-stat.log",
                                                                                                                                                              "scheduler_receive_stat_rolling"), SCHEDULER_SEND_DIGEST(
                                                                                                                                                                                                                       "scheduler_send_digest_log_name",
                                                                                                                                                                                                                       "scheduler-send-digest.log",
                                                                                                                                                                                                                       "scheduler_send_digest_rolling"), SCHEDULER_SEND_STAT(
                                                                                                                                                                                                                                                                             "scheduler_send_stat_log_name",
                                                                                                                                                                                                                                                                             "scheduler-send-stat.log",
                                                                                                                                                                                                                                                                             "scheduler_send_stat_rolling"),
    /** zqueue table digest log */
    ZQUEUE_PUB_DIGEST("zqueue_pub_digest_log_name", "zqmsg-send-digest.log", "zqueue_pub_digest_rolling"), ZQUEUE_SUB_DIGEST(
                                                                                                                              "zqueue_sub_digest_log_name",
                                                                                                                              "zqmsg-recv-digest.log",
                                                                                                                              "zqueue_sub_digest_rolling"), ZQUEUE_PUB_STAT(
                                                                                                                                                                                    "zqueue_pub_stat_log_name",
                                                                                                                                                                                    "zqmsg-send-stat.log",
                                                                                                                                                                                    "zqueue_pub_stat_rolling"), ZQUEUE_SUB_STAT(
                                                                                                                                                                                                                                    "zqueue_sub_stat_log_name",
                                                                                                                                                                                                                                    "zqmsg-recv-stat.log",
                                                                                                                                                                                                                                    "zqueue_sub_stat_rolling"),

    /** sofa rest table digest log */
    SOFA_REST_CLIENT_DIGEST("rest_cleint_digest_log_name", "rest-client-digest.log", "rest_client_digest_rolling"), SOFA_REST_CLIENT_STAT(
                                                                                                                                           "rest_client_stat_log_name",
                                                                                                                                           "rest-client-stat.log",
                                                                                                                                           "rest_client_stat_rolling"), SOFA_REST_SERVER_DIGEST(
                                                                                                                                                                                                "rest_server_digest_log_name",
                                                                                                                                                                                                "rest-server-digest.log",
                                                                                                                                                                                                "rest_server_digest_rolling"), SOFA_REST_SERVER_STAT(
                                                                                                                                                                                                                                                     "rest_server_stat_log_name",
                                                                                                                                                                                                                                                     "rest-server-stat.log",
                                                                                                                                                                                                                                                     "rest_server_stat_rolling"),

    /** zcache table digest log */
    ZCACHE_DIGEST("zcache_digest_log_name", "zcache-digest.log", "zcache_digest_rolling"), ZCACHE_STAT(
                                                                                                       "zcache_stat_log_name",
                                                                                                       "zcache-stat.log",
                                                                                                       "zcache_stat_rolling"),

    /** antq table digest log */
    ANTQ_PUB_DIGEST("antq_pub_digest_log_name", "antq-pub-digest.log", "antq_pub_digest_rolling"), ANTQ_SUB_DIGEST(
                                                                                                                   "antq_sub_digest_log_name",
                                                                                                                   "antq-sub-digest.log",
                                                                                                                   "antq_sub_digest_rolling"), ANTQ_PUB_STAT(
                                                                                                                                                             "antq_pub_stat_log_name",
                                                                                                                                                             "antq-pub-stat.log",
                                                                                                                                                             "antq_pub_stat_rolling"), ANTQ_SUB_STAT(
                                                                                                                                                                                                     "antq_sub_stat_log_name",
                                                                                                                                                                                                     "antq-sub-stat.log",
                                                                                                                                                                                                     "antq_sub_stat_rolling"),

    /** mq table digest log */
    MQ_PUB_DIGEST("mq_pub_digest_log_name", "mq-pub-digest.log", "mq_pub_digest_rolling"), MQ_SUB_DIGEST(
                                                                                                           "mq_sub_digest_log_name",
                                                                                                           "mq-sub-digest.log",
                                                                                                           "mq_sub_digest_rolling"), MQ_PUB_STAT(
                                                                                                                                                 "mq_pub_stat_log_name",
                                                                                                                                                 "mq-pub-stat.log",
                                                                                                                                                 "mq_pub_stat_rolling"), MQ_SUB_STAT(
                                                                                                                                                                                         "mq_sub_stat_log_name",
                                                                                                                                                                                         "mq-sub-stat.log",
                                                                                                                                                                                         "mq_sub_stat_rolling"),

    /** 中间件 error log */
    MIDDLEWARE_ERROR("middleware_error_log_name", "middleware_error.log", "middleware_error_rolling"),

    /** 业务异常日志 */
    BIZ_FAIL("biz_fail_log_name", "biz_fail.log", "biz_fail_rolling");

    /** logName configKey-in-sofa-tracer name */
    private String logNameKey;

    /** logName default name */
    private String defaultLogName;

    /***
     * rolling configKey-in-sofa-tracer name
     * 
     */
    private String rollingKey;

    /**
     * Runs once for each constant while the enum class initializes. The three strings are stored
     * exactly as given, with no null or format check.
     */
    TracerLogEnum(String logNameKey, String defaultLogName, String rollingKey) {
        this.logNameKey = logNameKey;
        this.defaultLogName = defaultLogName;
        this.rollingKey = rollingKey;
    }

    /**
     * Returns the key string, not a resolved file name. Nothing in this enum looks the key up.
     */
    public String getLogNameKey() {
        return logNameKey;
    }

    /**
     * Returns the literal from the constant, such as "biz_fail.log" for BIZ_FAIL, unless
     * setDefaultLogName has replaced it.
     */
    public String getDefaultLogName() {
        return defaultLogName;
    }

    /**
     * Returns the rolling key, such as "rpc_server_stat_rolling" for RPC_SERVER_STAT, unless
     * setRollingKey has replaced it.
     */
    public String getRollingKey() {
        return rollingKey;
    }

    /**
     * Changes the shared constant itself, so every later getLogNameKey call on this constant, from
     * any caller, returns the new value.
     */
    public void setLogNameKey(String logNameKey) {
        this.logNameKey = logNameKey;
    }

    /**
     * Replaces the default file name on the shared constant for every later caller of
     * getDefaultLogName.
     */
    public void setDefaultLogName(String defaultLogName) {
        this.defaultLogName = defaultLogName;
    }

    /**
     * Replaces the rolling key on the shared constant for every later caller of getRollingKey.
     */
    public void setRollingKey(String rollingKey) {
        this.rollingKey = rollingKey;
    }
}
