/*
 * Supplies the RPC-specific pieces the generic base tracer is built from: digest log enums and
 * encoders, statistic reporters, and an RpcLogContext factory. It wraps the client and server
 * lifecycle of one call. On the client side, startRpc opens a span and pushes its context,
 * clientSend records connection time, and clientRecv finishes it through clientReceive. On the
 * server side, serverRecv opens the context and starts method tracing, and serverReturn closes
 * both. setLogContext and currentRpcContext convert the current RpcLogContext to and from a flat
 * string map for carrying across a call, and the error methods write to the shared middleware
 * error log.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.compatible.AbstractAlipayTracer;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ContextType;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.AbstractSofaTracerStatisticReporter;
import com.alipay.common.tracer.core.reporter.type.TracerSystemLogEnum;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.methodtracing.MethodTracingUtil;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;
import com.alipay.common.tracer.middleware.rpc.digest.RpcClientDigestSpanEncoder;
import com.alipay.common.tracer.middleware.rpc.digest.RpcServerDigestSpanEncoder;
import com.alipay.common.tracer.middleware.rpc.stat.RpcClientStatReporter;
import com.alipay.common.tracer.middleware.rpc.stat.RpcServerStatReporter;
import com.alipay.common.tracer.util.RpcErrorType;
import com.alipay.common.tracer.util.TracerStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次 Rpc 调用，分为客户端和服务端，这里实现了对应的 Rpc 调用逻辑。
 *
 */
public class RpcTracer extends AbstractAlipayTracer<RpcLogContext> {

    public static final String RPC_RESULT_SUCCESS     = "00";
    public static final String RPC_RESULT_BIZ_FAILED  = "01";
    public static final String RPC_RESULT_RPC_FAILED  = "02";
    public static final String RPC_RESULT_TIMEOUT_FAILED = "03";
    public static final String RPC_RESULT_ROUTE_FAILED= "04";
    /**
     * Constants that describes transport protocol
     * TR: tr transport protocol
     * WS: webservice transport protocol
     * JVM: jvm transport protocol
     */
    public static final String RPC_PROTOCOL_TR        = "TR";
    public static final String RPC_PROTOCOL_WS        = "WS";
    public static final String RPC_PROTOCOL_JVM       = "JVM";
    public static final String RPC_TRACE_NAME         = "rpc_trace_context";

    public RpcTracer() {
        // The RPC type constant goes to the base class, which also holds the sofaTracer field that
        // getDefaultLogContext builds spans from.
        super(AlipayTracerConstants.RPC_TYPE);
    }

    @Override
    protected TracerLogEnum getClientDigestReporterEnum(){
        return TracerLogEnum.RPC_CLIENT_DIGEST;
    }

    /**
     * Returns a fresh encoder on each call; nothing is cached here.
     */
    protected SpanEncoder<SofaTracerSpan> getClientDigestEncoder() {
        return new RpcClientDigestSpanEncoder();
    }

    @Override
    protected TracerLogEnum getServerDigestReporterEnum(){
        return TracerLogEnum.RPC_SERVER_DIGEST;
    }

    protected SpanEncoder<SofaTracerSpan> getServerDigestEncoder() {
        return new RpcServerDigestSpanEncoder();
    }

    /**
     * The log file name is the enum's fixed default, while the rolling policy and reserve setting
     * are read from SofaTracerConfiguration. The reserve setting is keyed by the log name key, not
     * a separate key.
     */
    protected AbstractSofaTracerStatisticReporter generateClientStatReporter() {
        String statLog = TracerLogEnum.RPC_CLIENT_STAT.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(TracerLogEnum.RPC_CLIENT_STAT.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration
            .getLogReserveConfig(TracerLogEnum.RPC_CLIENT_STAT.getLogNameKey());
        return new RpcClientStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    /**
     * Server mirror of generateClientStatReporter, built the same way from the RPC_SERVER_STAT
     * enum entry.
     */
    protected AbstractSofaTracerStatisticReporter generateServerStatReporter() {
        String statLog = TracerLogEnum.RPC_SERVER_STAT.getDefaultLogName();
        String statRollingPolicy = SofaTracerConfiguration
            .getRollingPolicy(TracerLogEnum.RPC_SERVER_STAT.getRollingKey());
        String statLogReserveConfig = SofaTracerConfiguration
            .getLogReserveConfig(TracerLogEnum.RPC_SERVER_STAT.getLogNameKey());
        return new RpcServerStatReporter(statLog, statRollingPolicy, statLogReserveConfig);
    }

    @Override
    protected RpcLogContext getLogContextInstance(SofaTracer sofaTracer, long startTime,
                                                  String operationName,
                                                  SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        // Builds the context straight from the span parts given by the base tracer; tags are
        // passed through unchanged.
        return new RpcLogContext(sofaTracer, startTime, operationName, sofaTracerSpanContext, tags);
    }

    /*********** 处理 rpc 客户端的方法 *****************/
    public RpcLogContext startRpc(String serviceName, String methodName) {
        // Any failure here, including in clientSend, is only self-logged and turns into a null
        // return, so callers must check the result before using it.
        try {
            // The operation name is left empty; the service and method names set below identify
            // the call instead.
            SofaTracerSpan span = super.clientSend("");
            RpcLogContext ctx = new RpcLogContext(span);
            ctx.setServiceName(serviceName);
            ctx.setMethodName(methodName);
            SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
            // Pushing the wrapped context onto the thread's trace context makes it the one that
            // later RpcTracer calls on this thread act on.
            sofaTraceContext.push(ctx);
            return ctx;
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("startRpc", throwable);
            return null;
        }
    }

    public void clientSend() {
        try {
            // 1.client工作线程开始真正调用
            AbstractLogContext currentLogContext = AbstractLogContext.get();

            // The instanceof check keeps a non-RPC context on this thread from being cast. When no
            // context is present, nothing is recorded and no error is logged.
            if (currentLogContext != null && (currentLogContext instanceof RpcLogContext)) {
                // 设置该rpc调用的网络连接建立的耗时
                ((RpcLogContext) currentLogContext).setConnEstablishedSpan(System
                        .currentTimeMillis() - currentLogContext.getStartTime());
            }
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("rpcClientSend", throwable);
        }
    }

    public void clientRecv(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        // Without a current RpcLogContext no digest is written; the two failure cases are only
        // self-logged, with different messages.
        if (ctx != null) {
            if(ctx instanceof RpcLogContext){
                try{
                    //输出摘要
                    super.clientReceive(resultCode);
                }catch (Throwable throwable) {
                    SelfLog.errorWithTraceId("rpcClientRecv ", throwable);
                }
            }else{
                SelfLog.errorWithTraceId("rpcClientRecv, the current logcontext is not rpclogcontext");
            }
        } else {
            SelfLog.error("rpcClientRecv the currentlogcontext is null");
        }
    }

    /*********** 处理 rpc 服务端的方法 *****************/
    public RpcLogContext serverRecv(String service, String method) {
        // Unlike the client-side methods, nothing here catches exceptions, and the returned
        // context is used without a null check, so any failure reaches the caller.
        RpcLogContext rpcLogContext = super.serverReceive();
        rpcLogContext.setServiceName(service);
        rpcLogContext.setMethodName(method);
        // Method tracing is started only after service and method are set, so it sees the final
        // names on the context.
        MethodTracingUtil.startMethodTracingIfNecessary(rpcLogContext);
        return rpcLogContext;
    }

    public void serverReturn(String resultCode) {
        AbstractLogContext ctx = AbstractLogContext.get();
        // Does nothing, not even a log line, when the thread has no RpcLogContext.
        if (ctx != null && ctx instanceof RpcLogContext) {
            try {
                super.serverSend(resultCode);
                // Runs only if serverSend returned normally; if it throws, the catch below logs it
                // and method tracing is not stopped here.
                MethodTracingUtil.stopMethodTracingIfNecessary(ctx);
            } catch (Throwable throwable) {
                SelfLog.errorWithTraceId("rpc server send response ", throwable);
            }
        }
    }

    /**
     * 出错时调用该方法，会打印 RpcTrace 的错误日志，同时会打印到一个公共的日志文件里边
     *
     * @param paramTypes        每个 rpc 请求的参数类型的数组
     * @param e                 出错 rpc 异常,如果没有的话，可以传递为 null
     * @param errorType         枚举类 RpcErrorType , 错误类型信息
     * @param errorApp          发生错误的应用
     */
    public void reportClientError(Object[] paramTypes, Throwable e, RpcErrorType errorType,
                                         String errorApp) {
        // The whole body is guarded, so a null errorType failing at getDesc, or any other
        // throwable, ends in a self-log line and no error record.
        try {
            // 1. 获取 common 日志的打印对象
            CommonTracer commonTracer = TracerFactory
                .getCommonTracer(TracerConfiguration.getLogName(TracerSystemLogEnum.MIDDLEWARE_ERROR), ContextType.TYPE_MIDDLEWARE_ERROR,
                    TracerConfiguration.getRollingPolicy(TracerSystemLogEnum.MIDDLEWARE_ERROR),
                    TracerConfiguration.getLogReverseDay(TracerSystemLogEnum.MIDDLEWARE_ERROR));

            // 2. 设置 rpc 的相关信息
            RpcLogContext rpcLogContext = getLogContext();
            if (rpcLogContext == null) {
                SelfLog.error("日志上下文为 null，无法报告服务端异常");
                return;
            }
            // Client errors describe the target side of the call: URL, app, zone, IDC, city and
            // uid. reportServerError records the caller side instead.
            Map<String, String> context = new HashMap<String, String>();
            context.put("serviceName", rpcLogContext.getServiceName());
            context.put("methodName", rpcLogContext.getMethodName());
            context.put("protocol", rpcLogContext.getProtocol());
            context.put("invokeType", rpcLogContext.getInvokeType());
            context.put("targetUrl", rpcLogContext.getTargetUrl());
            context.put("targetApp", rpcLogContext.getTargetApp());
            context.put("targetZone", rpcLogContext.getTargetZone());
            context.put("targetIdc", rpcLogContext.getTargetIdc());
            // The parameter types are flattened into one string with '|' as separator and empty
            // prefix and suffix arguments.
            context.put("paramTypes", TracerStringUtils.arrayToString(paramTypes, '|', "", ""));
            context.put("targetCity", rpcLogContext.getTargetCity());
            context.put("uid",  rpcLogContext.getUid());
            // 3. 调用封装的公共方法，打印错误日志
            ErrorTracer.reportError(commonTracer, rpcLogContext,
                ContextType.TYPE_MIDDLEWARE_ERROR, errorType.getDesc(), context, e,
                errorApp, "RPC");
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("Error", throwable);
        }
    }

    /**
     * Same flow as reportClientError, but the map holds the caller's URL, app, zone and IDC, and
     * has no targetCity or uid entries.
     */
    public void reportServerError(Object[] paramTypes, Throwable e, RpcErrorType errorType,
                                  String errorApp) {
        try {
            CommonTracer commonTracer = TracerFactory
                .getCommonTracer(TracerConfiguration.getLogName(TracerSystemLogEnum.MIDDLEWARE_ERROR), ContextType.TYPE_MIDDLEWARE_ERROR,
                    TracerConfiguration.getRollingPolicy(TracerSystemLogEnum.MIDDLEWARE_ERROR),
                    TracerConfiguration.getLogReverseDay(TracerSystemLogEnum.MIDDLEWARE_ERROR));

            // 2. 设置 rpc 的相关信息
            RpcLogContext rpcLogContext = getLogContext();
            if (rpcLogContext == null) {
                SelfLog.error("日志上下文为 null，无法报告服务端异常");
                return;
            }
            Map<String, String> context = new HashMap<String, String>();
            context.put("serviceName", rpcLogContext.getServiceName());
            context.put("methodName", rpcLogContext.getMethodName());
            context.put("protocol", rpcLogContext.getProtocol());
            context.put("invokeType", rpcLogContext.getInvokeType());
            context.put("callerUrl", rpcLogContext.getCallerUrl());
            context.put("callerApp", rpcLogContext.getCallerApp());
            context.put("callerZone", rpcLogContext.getCallerZone());
            context.put("callerIdc", rpcLogContext.getCallerIdc());
            context.put("paramTypes", TracerStringUtils.arrayToString(paramTypes, '|',"", ""));

            // 3. 调用封装的公共方法，打印错误日志
            ErrorTracer.reportError(commonTracer, rpcLogContext,
                ContextType.TYPE_MIDDLEWARE_ERROR, errorType.getDesc(), context, e,
                errorApp, "RPC");
        } catch (Throwable throwable) {
            SelfLog.errorWithTraceId("Error", throwable);
        }
    }

    /**
     * 性能打点，记录到当前 rpc 日志上下文中。
     *
     * @param protocolType 使用的协议类型
     * @param profileMessage 性能打点信息
     */
    public void profile(String protocolType, String profileMessage) {
        // Silently skipped when no RPC log context is available; the message is recorded under the
        // context's current app.
        RpcLogContext rpcLogContext = this.getLogContext();
        if (rpcLogContext == null) {
            return;
        }
        rpcLogContext.profile(rpcLogContext.getCurrentApp(), protocolType, profileMessage);
    }

    /**
     * Derives a sibling context object for the same trace from a parent. A null parent fails at
     * once on the tag reads.
     */
    public RpcLogContext createChildLogContext(AbstractLogContext parentLogContext) {
        SofaTracerSpan sofaTracerSpan = parentLogContext;
        Map<String, Object> tags = new HashMap<>();
        // All three typed tag maps are merged into one. If a key appears in more than one map, the
        // string-tag value wins because it is copied last.
        tags.putAll(sofaTracerSpan.getTagsWithBool());
        tags.putAll(sofaTracerSpan.getTagsWithNumber());
        tags.putAll(sofaTracerSpan.getTagsWithStr());

        // Start time is now, not the parent's. The parent's span context object is handed over as
        // is, so both share trace identity.
        RpcLogContext rpcLogContext = new RpcLogContext(sofaTracerSpan.getSofaTracer(), System.currentTimeMillis(), sofaTracerSpan.getOperationName(), sofaTracerSpan.getSofaTracerSpanContext(),
                tags);
        // The parent link is the only tie back to parentLogContext; the new context is not pushed
        // anywhere.
        rpcLogContext.setParentSofaTracerSpan(sofaTracerSpan);
        return rpcLogContext;
    }

    public RpcLogContext getDefaultLogContext(){
        // Builds and starts a span named "rpcdefault" from the base tracer. The context returned
        // is not pushed onto the thread's trace context.
        SofaTracerSpan span  = (SofaTracerSpan) super.sofaTracer.buildSpan("rpcdefault").start();
        return new RpcLogContext(span);
    }

    @Override
    public RpcLogContext setLogContext(Object ctxMap) {
        // Any argument that is not a Map yields null. A Map is cast unchecked to String values, so
        // non-String values only fail later where a String is read.
        try {
            RpcLogContext rpcCtx = null;
            if (ctxMap instanceof Map) {
                try {
                    Map<String, String> map = (Map<String, String>) ctxMap;
                    // The base method builds the context and pushes it. Caller fields are restored
                    // only after that succeeds.
                    rpcCtx = super.setLogContextAndPush(map);
                    recoveryKeyValueForServer(rpcCtx, map);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the base call means the map was rejected;
                    // it returns null without self-logging, unlike other failures.
                    return null;
                }
            }
            return rpcCtx;
        } catch (Throwable t) {
            SelfLog.errorWithTraceId("setRpcContext", t);
        }
        return null;
    }

    /**
     * Copies only the four caller keys that are present. An absent key leaves the field untouched,
     * while a key mapped to null sets it to null.
     */
    private void recoveryKeyValueForServer(RpcLogContext context, Map<String, String> map) {
        if (map.containsKey(RpcLogContext.CALLER_APP_KEY)) {
            context.setCallerApp(map.get(RpcLogContext.CALLER_APP_KEY));
        }
        if (map.containsKey(RpcLogContext.CALLER_ZONE_KEY)) {
            context.setCallerZone(map.get(RpcLogContext.CALLER_ZONE_KEY));
        }
        if (map.containsKey(RpcLogContext.CALLER_IDC_KEY)) {
            context.setCallerIdc(map.get(RpcLogContext.CALLER_IDC_KEY));
        }
        if (map.containsKey(RpcLogContext.CALLER_IP_KEY)) {
            context.setCallerIp(map.get(RpcLogContext.CALLER_IP_KEY));
        }
    }

    @Override
    public Object currentRpcContext() {
        try {
            // Returns null when the thread has no RpcLogContext. Otherwise it builds a fresh map
            // each call, so callers may modify it.
            AbstractLogContext ctx = AbstractLogContext.get();
            if (null == ctx || !(ctx instanceof RpcLogContext)) {
                return null;
            }
            RpcLogContext rpcLogContext = (RpcLogContext) ctx;
            Map<String, String> map = new HashMap<String, String>();
            // traceId & rpcId
            map.put(AbstractLogContext.TRACE_ID_KEY, rpcLogContext.getTraceId());
            map.put(AbstractLogContext.RPC_ID_KEY, rpcLogContext.getRpcId());

            // penetrate attr
            Map<String, String> penerateSystemAttr = rpcLogContext.getPenetrateSystemAttr();
            // Penetrated attribute maps are nested into single string values through mapToString,
            // and only when non-empty, so empty maps leave no key.
            if (penerateSystemAttr != null && penerateSystemAttr.size() > 0) {
                map.put(AbstractLogContext.PEN_SYS_ATTRS_KEY, StringUtils.mapToString(penerateSystemAttr));
            }
            Map<String, String> penerateAttr = rpcLogContext.getPenetrateAttributes();
            if (penerateAttr != null && penerateAttr.size() > 0) {
                map.put(AbstractLogContext.PEN_ATTRS_KEY, StringUtils.mapToString(penerateAttr));
            }

            // caller
            if (rpcLogContext.getCallerApp() != null) {
                map.put(RpcLogContext.CALLER_APP_KEY, rpcLogContext.getCallerApp());
            }

            if (rpcLogContext.getCallerZone() != null) {
                map.put(RpcLogContext.CALLER_ZONE_KEY, rpcLogContext.getCallerZone());
            }
            if (rpcLogContext.getCallerIdc() != null) {
                map.put(RpcLogContext.CALLER_IDC_KEY, rpcLogContext.getCallerIdc());
            }

            if (rpcLogContext.getCallerIp() != null) {
                map.put(RpcLogContext.CALLER_IP_KEY, rpcLogContext.getCallerIp());
            }

            // zProxy context
            if (rpcLogContext.getZproxyUid() != null) {
                map.put(RpcLogContext.ZPROXY_UID_KEY, rpcLogContext.getZproxyUid());
            }

            if (rpcLogContext.getZproxyTargetZone() != null) {
                map.put(RpcLogContext.ZPROXY_TARGET_ZONE_KEY, rpcLogContext.getZproxyTargetZone());
            }

            if (rpcLogContext.getZproxyTimeout() != null) {
                map.put(RpcLogContext.ZPROXY_TIMEOUT_KEY, rpcLogContext.getZproxyTimeout());
            }

            if (rpcLogContext.getZproxyVip() != null) {
                map.put(RpcLogContext.ZPROXY_VIP, rpcLogContext.getZproxyVip());
            }

            if (rpcLogContext.getZproxyRpcTimeDelay() != null) {
                map.put(RpcLogContext.ZPROXY_RPC_TIME_DELAY, rpcLogContext.getZproxyRpcTimeDelay());
            }

            if (rpcLogContext.getZproxyEid() != null) {
                map.put(RpcLogContext.ZPROXY_EID_KEY, rpcLogContext.getZproxyEid());
            }

            if(rpcLogContext.getElastic() != null) {
                map.put(RpcLogContext.ELASTIC_KEY, rpcLogContext.getElastic());
            }

            return map;
        } catch (Throwable re) {
            SelfLog.errorWithTraceId("currentRpcContext", re);
        }
        return null;
    }

    /**
     * Pops by replacing the thread's current context with its parent through
     * AbstractLogContext.set. A context with no parent leaves the thread with none. Returns the
     * removed context, or null if there was none.
     */
    public AbstractLogContext popLogContext() {
        AbstractLogContext ctx = AbstractLogContext.get();
        if(null == ctx){
            return null;
        }
        AbstractLogContext.set(ctx.getParentLogContext());
        return ctx;
    }
}
