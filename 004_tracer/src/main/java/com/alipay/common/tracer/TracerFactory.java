/*
 * Hands out shared tracer and logger instances and creates each one on its first request. Each
 * built-in tracer sits in its own volatile field, filled through double-checked locking on
 * TracerFactory.class. Ad hoc loggers are cached by log name and ad hoc tracers by tracer name in
 * concurrent maps. Every creation path takes the same class lock, so only one object is built at a
 * time. Once a name is cached, later requests return the existing object and ignore any different
 * settings they pass.
 */
package com.alipay.common.tracer;

import com.alipay.common.tracer.commonlog.CommonLogger;
import com.alipay.common.tracer.commonlog.LogConfig;
import com.alipay.common.tracer.tracer.AntqTracer;
import com.alipay.common.tracer.tracer.CommonTracer;
import com.alipay.common.tracer.tracer.DdsSDKTracer;
import com.alipay.common.tracer.tracer.HttpClientTracer;
import com.alipay.common.tracer.tracer.MQTracer;
import com.alipay.common.tracer.tracer.MsgTracer;
import com.alipay.common.tracer.tracer.Rpc2JvmTracer;
import com.alipay.common.tracer.tracer.RpcTracer;
import com.alipay.common.tracer.tracer.SchedulerTracer;
import com.alipay.common.tracer.tracer.SofaMvcTracer;
import com.alipay.common.tracer.tracer.SofaRestTracer;
import com.alipay.common.tracer.tracer.ZCacheTracer;
import com.alipay.common.tracer.tracer.ZQueueTracer;
import com.alipay.common.tracer.tracer.ZdalDbTracer;
import com.alipay.common.tracer.tracer.ZdalHbaseTracer;
import com.alipay.common.tracer.tracer.ZdalOcsTracer;
import com.alipay.common.tracer.tracer.ZdalOssTracer;
import com.alipay.common.tracer.tracer.ZdalOtsTracer;
import com.alipay.common.tracer.tracer.ZdalTairTracer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracer工厂
 * 
 */
public class TracerFactory {
    /**
     * Tracers keyed by tracer name; being a ConcurrentHashMap, it can be read outside the lock,
     * and nothing in this class removes an entry.
     */
    private static Map<String, CommonTracer> tracers = new ConcurrentHashMap<String, CommonTracer>();
    /**
     * Loggers keyed by LogConfig.getLogName(); as with the tracers, entries are only ever added.
     */
    private static volatile Map<String, CommonLogger> commonLoggers = new ConcurrentHashMap<>();
    // 中间件内置tracer
    private static volatile SofaRestTracer sofaRestTracer;
    /**
     * Each built-in tracer field is volatile so that a thread passing the unlocked null check sees
     * a fully constructed object, never a partly initialized one.
     */
    private static volatile MsgTracer msgTracer;
    private static volatile ZdalDbTracer zdalDbTracer;
    private static volatile SchedulerTracer schedulerTracer;
    private static volatile ZdalOcsTracer zdalOcsTracer;
    private static volatile ZdalOssTracer zdalOssTracer;
    private static volatile ZdalOtsTracer zdalOtsTracer;
    private static volatile ZdalTairTracer zdalTairTracer;
    private static volatile ZdalHbaseTracer zdalHbaseTracer;
    private static volatile ZQueueTracer zQueueTracer;
    private static volatile HttpClientTracer httpClientTracer;
    private static volatile Rpc2JvmTracer rpc2JvmTracer;
    private static volatile SofaMvcTracer sofaMvcTracer;
    private static volatile ZCacheTracer zCacheTracer;
    private static volatile RpcTracer rpcTracer;
    private static volatile AntqTracer antqTracer;
    private static volatile MQTracer mqTracer;
    private static volatile DdsSDKTracer ddsSDKTracer;

    public static SofaRestTracer getSofaRestTracer() {
        // The first null check skips the lock once the tracer exists; the second check, made under
        // the lock, makes sure that two threads racing on the first call build only one instance.
        if (sofaRestTracer == null) {
            synchronized (TracerFactory.class) {
                if (sofaRestTracer == null) {
                    sofaRestTracer = new SofaRestTracer();
                }
            }
        }

        return sofaRestTracer;
    }

    public static MsgTracer getMsgTracer() {
        // Same lazy creation pattern: the message tracer is built once and shared by every later
        // caller.
        if (msgTracer == null) {
            synchronized (TracerFactory.class) {
                if (msgTracer == null) {
                    msgTracer = new MsgTracer();
                }
            }
        }

        return msgTracer;
    }

    public static ZdalDbTracer getZdalDbTracer() {
        // The same pattern is repeated for each built-in tracer below, each guarded by its own
        // field but all under the class lock.
        if (zdalDbTracer == null) {
            synchronized (TracerFactory.class) {
                if (zdalDbTracer == null) {
                    zdalDbTracer = new ZdalDbTracer();
                }
            }
        }

        return zdalDbTracer;
    }

    public static SchedulerTracer getSchedulerTracer() {
        if (schedulerTracer == null) {
            synchronized (TracerFactory.class) {
                if (schedulerTracer == null) {
                    schedulerTracer = new SchedulerTracer();
                }
            }
        }

        return schedulerTracer;
    }

    public static ZdalOcsTracer getZdalOcsTracer() {
        if (zdalOcsTracer == null) {
            synchronized (TracerFactory.class) {
                if (zdalOcsTracer == null) {
                    zdalOcsTracer = new ZdalOcsTracer();
                }
            }
        }

        return zdalOcsTracer;
    }

    public static ZdalOssTracer getZdalOssTracer() {
        if (zdalOssTracer == null) {
            synchronized (TracerFactory.class) {
                if (zdalOssTracer == null) {
                    zdalOssTracer = new ZdalOssTracer();
                }
            }
        }

        return zdalOssTracer;
    }

    public static ZdalOtsTracer getZdalOtsTracer() {
        if (zdalOtsTracer == null) {
            synchronized (TracerFactory.class) {
                if (zdalOtsTracer == null) {
                    zdalOtsTracer = new ZdalOtsTracer();
                }
            }
        }

        return zdalOtsTracer;
    }

    public static ZdalTairTracer getZdalTairTracer() {
        if (zdalTairTracer == null) {
            synchronized (TracerFactory.class) {
                if (zdalTairTracer == null) {
                    zdalTairTracer = new ZdalTairTracer();
                }
            }
        }

        return zdalTairTracer;
    }

    public static ZdalHbaseTracer getZdalHbaseTracer() {
        // A slow constructor here also blocks the first creation of every other tracer, because
        // they all share the class lock.
        if (zdalHbaseTracer == null) {
            synchronized (TracerFactory.class) {
                if (zdalHbaseTracer == null) {
                    zdalHbaseTracer = new ZdalHbaseTracer();
                }
            }
        }
        return zdalHbaseTracer;
    }

    public static ZQueueTracer getZQueueTracer() {
        if (zQueueTracer == null) {
            synchronized (TracerFactory.class) {
                if (zQueueTracer == null) {
                    zQueueTracer = new ZQueueTracer();
                }
            }
        }
        return zQueueTracer;
    }

    public static HttpClientTracer getHttpClientTracer() {
        if (httpClientTracer == null) {
            synchronized (TracerFactory.class) {
                if (httpClientTracer == null) {
                    httpClientTracer = new HttpClientTracer();
                }
            }
        }
        return httpClientTracer;
    }

    public static Rpc2JvmTracer getRpc2JvmTracer() {
        if (rpc2JvmTracer == null) {
            synchronized (TracerFactory.class) {
                if (rpc2JvmTracer == null) {
                    rpc2JvmTracer = new Rpc2JvmTracer();
                }
            }
        }
        return rpc2JvmTracer;
    }

    public static SofaMvcTracer getSofaMvcTracer() {
        if (sofaMvcTracer == null) {
            synchronized (TracerFactory.class) {
                if (sofaMvcTracer == null) {
                    sofaMvcTracer = new SofaMvcTracer();
                }
            }
        }
        return sofaMvcTracer;
    }

    /**
     * Returns the zcache tracer, built lazily in the same way as the others.
     */
    public static ZCacheTracer getZcacheTracer() {
        if (zCacheTracer == null) {
            synchronized (TracerFactory.class) {
                if (zCacheTracer == null) {
                    zCacheTracer = new ZCacheTracer();
                }
            }
        }
        return zCacheTracer;
    }

    public static CommonLogger getCommonLogger(LogConfig logConfig) {
        // A LogConfig whose log name is already cached gets the existing logger, so any other
        // settings in the new LogConfig have no effect.
        CommonLogger commonLogger = commonLoggers.get(logConfig.getLogName());
        if (commonLogger == null) {
            synchronized (TracerFactory.class) {
                // The lookup is repeated under the lock because another thread may have added the
                // logger after the first unlocked miss.
                commonLogger = commonLoggers.get(logConfig.getLogName());
                if (commonLogger == null) {
                    // The logger is put and then read back, so the value returned is the one held
                    // in the map.
                    commonLoggers.put(logConfig.getLogName(), new CommonLogger(logConfig));
                    commonLogger = commonLoggers.get(logConfig.getLogName());
                }
            }
        }
        return commonLogger;
    }

    /**
     * 根据Tracer Name获取该Tracer，日志保留天数为7
     */
    @Deprecated
    public static CommonTracer getCommonTracer(String tracerName, char logType, String rollingPolicy) {
        // Passes "7" as the retention setting, which only takes effect if no tracer with this name
        // has been created yet.
        return getCommonTracer(tracerName, logType, rollingPolicy, String.valueOf(7));
    }

    /**
     * 根据Tracer Name获取该Tracer，不存在时按指定的滚动策略和日志保留配置创建
     */
    public static CommonTracer getCommonTracer(String tracerName, char logType, String rollingPolicy, String logReserveDay) {
        // The first call for a name fixes its logType, rollingPolicy and logReserveDay. For
        // example, a later call with the same name but a different rolling policy returns the
        // existing tracer unchanged.
        if (!tracers.containsKey(tracerName)) {
            synchronized (TracerFactory.class) {
                if (!tracers.containsKey(tracerName)) {
                    CommonTracer tracer = new CommonTracer(tracerName, logType,
                        rollingPolicy, logReserveDay);
                    tracers.put(tracerName, tracer);
                }
            }
        }

        // Read back from the map, so every caller using this name gets the same tracer instance.
        return tracers.get(tracerName);
    }

    public static RpcTracer getRpcTracer() {
        // The RPC tracer uses the same double-checked creation as the other built-in tracers.
        if (rpcTracer == null) {
            synchronized (TracerFactory.class) {
                if (rpcTracer == null) {
                    rpcTracer = new RpcTracer();
                }
            }
        }

        return rpcTracer;
    }

    public static AntqTracer getAntqTracer() {
        if (antqTracer == null) {
            synchronized (TracerFactory.class) {
                if (antqTracer == null) {
                    antqTracer = new AntqTracer();
                }
            }
        }

        return antqTracer;
    }

    public static MQTracer getMQTracer() {
        // The MQ tracer is created on first use and reused after that.
        if (mqTracer == null) {
            synchronized (TracerFactory.class) {
                if (mqTracer == null) {
                    mqTracer = new MQTracer();
                }
            }
        }
        return mqTracer;
    }

    public static DdsSDKTracer getDdsSDKTracer() {
        // The DDS SDK tracer follows the same pattern; its digest threshold key is written by
        // TracerConfiguration.setDdsSDKDigestThreshold.
        if (ddsSDKTracer == null) {
            synchronized (TracerFactory.class) {
                if (ddsSDKTracer == null) {
                    ddsSDKTracer = new DdsSDKTracer();
                }
            }
        }
        return ddsSDKTracer;
    }


}
