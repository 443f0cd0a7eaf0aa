/* Stand-in for the maker's SOFATracer core configuration (com.alipay.common.tracer.core): one static property map,
   seeded from an optional classpath sofa.tracer.properties, falling back to System properties and defaults
   (written from this repository's callers). */
package com.alipay.common.tracer.core.configuration;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class SofaTracerConfiguration {

    public static final String  TRACER_GLOBAL_ROLLING_KEY        = "tracer_global_rolling_policy";
    public static final String  TRACER_GLOBAL_LOG_RESERVE_DAY    = "tracer_global_log_reserve_day";
    public static final String  STAT_LOG_INTERVAL                = "stat_log_interval";
    public static final String  SAMPLER_PERCENTAGE               = "tracer_sampler_percentage";
    /** root of the log files: ${logging.path}/tracelog, logging.path defaults to ${user.home}/logs */
    public static final String  LOGGING_PATH                     = "logging.path";

    private static final Map<String, Object> properties = new ConcurrentHashMap<String, Object>();
    private static final Map<String, String> defaults   = new HashMap<String, String>();

    static {
        defaults.put(TRACER_GLOBAL_ROLLING_KEY, "'.'yyyy-MM-dd");
        defaults.put(TRACER_GLOBAL_LOG_RESERVE_DAY, "7");
        defaults.put(STAT_LOG_INTERVAL, "60");
        defaults.put(SAMPLER_PERCENTAGE, "100");
        InputStream in = SofaTracerConfiguration.class.getClassLoader().getResourceAsStream(
            "sofa.tracer.properties");
        if (in != null) {
            try {
                Properties p = new Properties();
                p.load(in);
                for (String key : p.stringPropertyNames()) {
                    properties.put(key, p.getProperty(key));
                }
                in.close();
            } catch (Exception e) {
                // ignore a broken file, the defaults apply
            }
        }
    }

    public static String getLogDir() {
        String root = getProperty(LOGGING_PATH, System.getProperty("user.home") + "/logs");
        return root + "/tracelog";
    }

    public static void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public static void setProperty(String key, Integer value) {
        properties.put(key, value);
    }

    public static void setProperty(String key, Map<String, String> value) {
        properties.put(key, value);
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    public static String getProperty(String key, String defaultValue) {
        Object value = properties.get(key);
        if (value == null) {
            value = System.getProperty(key);
        }
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? defaultValue : value.toString();
    }

    public static Integer getInteger(String key) {
        Object value = properties.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        String str = getProperty(key, null);
        if (str == null) {
            return null;
        }
        try {
            return Integer.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getMapEmptyIfNull(String key) {
        Object value = properties.get(key);
        if (value instanceof Map) {
            return (Map<String, String>) value;
        }
        return Collections.emptyMap();
    }

    public static String getRollingPolicy(String rollingKey) {
        String policy = rollingKey == null ? null : getProperty(rollingKey, null);
        return policy == null || policy.trim().length() == 0 ? getProperty(TRACER_GLOBAL_ROLLING_KEY)
            : policy;
    }

    public static String getLogReserveConfig(String logReserveKey) {
        String reserve = logReserveKey == null ? null : getProperty(logReserveKey, null);
        return reserve == null || reserve.trim().length() == 0 ? getProperty(TRACER_GLOBAL_LOG_RESERVE_DAY)
            : reserve;
    }
}
