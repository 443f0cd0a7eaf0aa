/*
 * A span subclass that serves as the tracer's log context. It maps trace id, rpc id and two
 * baggage maps onto the underlying SofaTracerSpanContext, and adds tag setters for common log
 * fields. Static helpers tie it to the per-thread context from SofaTraceContextHolder: set()
 * replaces that context's contents with one span. get() returns the top span, first swapping a
 * plain SofaTracerSpan for a MiddlewareLogContext wrapper. Maps keyed by the constants below are
 * turned into a fresh span context by generateSpanContext or merged into this one by parseMap, and
 * currentRpcContext builds one from the thread's RpcLogContext.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.PenAttrKeyEnum;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.extensions.SpanExtensionFactory;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.LogData;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.span.SofaTracerSpanReferenceRelationship;
import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.core.utils.TracerUtils;
import com.alipay.common.tracer.util.DummyContextUtil;
import com.alipay.common.tracer.util.TracerContextUtil;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractLogContext extends SofaTracerSpan {
    public static final String TRACE_ID_KEY                  = "sofaTraceId";
    public static final String RPC_ID_KEY                    = "sofaRpcId";
    public static final String PEN_ATTRS_KEY                 = "sofaPenAttrs";
    public static final String PEN_SYS_ATTRS_KEY             = "sysPenAttrs";
    public static final String HTTP_HEADER_TRACE_ID_KEY      = "SOFA-TraceId";
    public static final String HTTP_HEADER_RPC_ID_KEY        = "SOFA-RpcId";
    /**
     * This field is public, static and not final, so any code can change it for every instance.
     */
    public static String       RPC_ID_SEPARATOR             = ".";

    /**
     * This flag defaults to false and is only read and written through its accessor pair.
     */
    private   boolean isMethodTracingStart;

    public AbstractLogContext(SofaTracer sofaTracer, long startTime,
                              List<SofaTracerSpanReferenceRelationship> spanReferences, String operationName,
                              SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, spanReferences, operationName, sofaTracerSpanContext, (Map) tags);
    }

    /**
     * The copy constructor takes the span context through cloneInstance() and the tags as a merged
     * copy, replays each log entry through log(), and then copies end time, log type and parent.
     */
    protected AbstractLogContext(SofaTracerSpan span) {
        super(span.getSofaTracer(), span.getStartTime(), span.getSpanReferences(), span.getOperationName(),
                span.getSofaTracerSpanContext().cloneInstance(), getTags(span));
        if (span.getLogs() != null && span.getLogs().size() > 0) {
            for (LogData logData : span.getLogs()) {
                log(logData);
            }
        }
        setEndTime(span.getEndTime());
        setLogType(span.getLogType());
        setParentSofaTracerSpan(span.getParentSofaTracerSpan());
    }

    /**
     * The three typed tag maps are merged into one new HashMap in the order bool, string, number,
     * so on a duplicate key the number tag wins over the string tag, which wins over the bool tag.
     * A null span yields an immutable empty map.
     */
    public static Map<String, Object> getTags(SofaTracerSpan span) {
        if (span == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> tags = new HashMap<>();
        tags.putAll(span.getTagsWithBool());
        tags.putAll(span.getTagsWithStr());
        tags.putAll(span.getTagsWithNumber());
        return tags;
    }

    /**
     * A null or empty map starts a new root context. Otherwise the ids are read through
     * getEmptyStringIfNull, both baggage strings are deserialized into the new context, and
     * sampling is decided by TracerContextUtil.isSampled on the built context.
     */
    public static SofaTracerSpanContext generateSpanContext(Map<String, String> ctxMap) {
        if (ctxMap != null && ctxMap.size() > 0) {
            String traceId = TracerUtils.getEmptyStringIfNull(ctxMap, TRACE_ID_KEY);
            String rpcId = TracerUtils.getEmptyStringIfNull(ctxMap, RPC_ID_KEY);
            SofaTracerSpanContext spanContext = new SofaTracerSpanContext(traceId, rpcId);
            String sysBaggageAttributes = ctxMap.get(PEN_SYS_ATTRS_KEY);
            spanContext.deserializeSysBaggage(sysBaggageAttributes);
            String baggageAttributes = ctxMap.get(PEN_ATTRS_KEY);
            spanContext.deserializeBizBaggage(baggageAttributes);
            spanContext.setSampled(TracerContextUtil.isSampled(spanContext));
            return spanContext;
        } else {
            return SofaTracerSpanContext.rootStart();
        }
    }

    /**
     * @return the current logcontext object
     */
    public static AbstractLogContext get() {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan span = sofaTraceContext.getCurrentSpan();
        if (span != null) {
            if (span instanceof AbstractLogContext) {
                return (AbstractLogContext) sofaTraceContext.getCurrentSpan();
            } else {
                span = sofaTraceContext.pop();
                MiddlewareLogContext middlewareLogContext = new MiddlewareLogContext(span);
                sofaTraceContext.push(middlewareLogContext);
                return middlewareLogContext;
            }
        } else {
            return null;
        }
    }

    /**
     * The deprecated lifecycle hooks below have empty bodies, so calling them has no effect.
     */
    @Deprecated
    public void beforeInvoke() {

    }

    @Deprecated
    public void startInvoke() {

    }

    @Deprecated
    public void finishInvoke(String result) {

    }

    @Deprecated
    public void rpcServerReturn() {

    }

    @Deprecated
    public void startProcess() {

    }

    @Override
    public abstract AbstractLogContext cloneInstance();

    public abstract StatKey getStatKey();

    /**
     * Judge if the execution is successful or not
     *
     * @return true if it is successful
     */
    public abstract boolean isSuccess();

    /**
     * strcat a list of strings in one string
     *
     * @param keys string array required
     * @return the concatenated string
     */
    protected String buildString(String[] keys) {
        XStringBuilder sb = new XStringBuilder();
        int i = 0;
        for (; i < keys.length - 1; i++) {
            sb.append(keys[i] == null ? "" : keys[i]);
        }
        sb.appendRaw(keys[i] == null ? "" : keys[i]);
        return sb.toString();
    }

    /**
     * add penetrate attribute
     *
     * @param key
     * @param value
     */
    public void addPenetrateAttribute(String key, String value) {
        super.getSofaTracerSpanContext().setBizBaggageItem(key, value);
    }

    /**
     * get penetrate attribute
     *
     * @param penAttrKeyEnum
     */
    @Deprecated
    public String getPenetrateAttribute(PenAttrKeyEnum penAttrKeyEnum) {
        return getPenetrateAttribute(penAttrKeyEnum.getName());
    }

    public String getPenetrateAttribute(String key) {
        return getSofaTracerSpanContext().getBizBaggageItem(key);
    }

    /**
     * @return the collection of the penetrateAttributes
     */
    public Map<String, String> getPenetrateAttributes() {
        return getSofaTracerSpanContext().getBizBaggage();
    }

    /**
     * put all of penAttrs to penetrateAttrs
     *
     * @param penAttrs
     */
    public void setPenetrateAttributes(Map<String, String> penAttrs) {
        // The given entries are passed to addBizBaggage on the span context.
        getSofaTracerSpanContext().addBizBaggage(penAttrs);
    }

    /**
     * @return the penetrateAttributes serialized string
     */
    public String getSerializedPenetrateAttributes() {
        // The business baggage is serialized with StringUtils.mapToString, the same helper
        // currentRpcContext uses for the outgoing map.
        return StringUtils.mapToString(getSofaTracerSpanContext().getBizBaggage());
    }

    /**
     * de-serialize penetrateAttributes string to Map
     *
     * @param penetrateAttributes
     */
    public void deserializePenetrateAttributes(String penetrateAttributes) {
        super.getSofaTracerSpanContext().deserializeBizBaggage(penetrateAttributes);
    }

    /**
     * get load test mark quickly
     *
     * @return
     */
    protected String getLoadTestMark() {
        return TracerUtils.getLoadTestMark(this);
    }

    /**
     * Add penetrate system attr
     *
     * @param key
     * @param value
     */
    public void addPenetrateSystemAttr(String key, String value) {
        super.getSofaTracerSpanContext().setSysBaggageItem(key, value);
    }

    /**
     * Get penetrate system attr
     *
     * @param key
     * @return
     */
    public String getPenetrateSystemAttr(String key) {
        return super.getSofaTracerSpanContext().getSysBaggageItem(key);
    }

    public Map<String, String> getPenetrateSystemAttr() {
        return super.getSofaTracerSpanContext().getSysBaggage();
    }

    public void setPenetrateSystemAttr(Map<String, String> penetrateSystemAttr) {
        super.getSofaTracerSpanContext().addSysBaggage(penetrateSystemAttr);
    }

    public String getSerializedPenetrateSystemAttrs() {
        return super.getSofaTracerSpanContext().getSysSerializedBaggage();
    }

    public void deserializePenetrateSystemAttrs(String penetrateSystemAttrs) {
        super.getSofaTracerSpanContext().deserializeSysBaggage(penetrateSystemAttrs);
    }

    public String lastChildContextId() {
        SofaTracerSpanContext spanContext = getSofaTracerSpanContext();
        return spanContext.lastChildContextId();
    }

    /**
     * The child id comes from the span context's nextChildContextId().
     */
    public String nextChildContextId() {
        SofaTracerSpanContext spanContext = getSofaTracerSpanContext();
        return spanContext.nextChildContextId();
    }

    public String getTraceId() {
        return getSofaTracerSpanContext().getTraceId();
    }

    /**
     * Sets trace id.
     *
     * @param traceId the trace id
     */
    public void setTraceId(String traceId) {
        getSofaTracerSpanContext().setTraceId(traceId);
    }

    /**
     * The rpc id is stored as the span context's span id, and setRpcId writes the same field.
     */
    public String getRpcId() {
        return getSofaTracerSpanContext().getSpanId();
    }

    /**
     * The current app is kept as the string tag "local.app", which setCurrentApp below writes.
     */
    public String getCurrentApp() {
        return getTagsWithStr().get("local.app");
    }

    public void setCurrentApp(String currentApp) {
        setTag("local.app", currentApp);
    }

    public void setResultCode(String resultCode) {
        setTag("result.code", resultCode);
    }

    public String getResultCode() {
        return getTagsWithStr().get("result.code");
    }

    public long getLogTime() {
        return getEndTime();
    }

    /**
     * Elapsed time is end time minus start time, and getLogTime reports that same end time.
     */
    public long getElapsedTime() {
        return getEndTime() - getStartTime();
    }

    /**
     * No setter in this class writes "current.thread.name", so the value is only present if other
     * code sets that tag.
     */
    public String getCurrentThreadName() {
        return getTagsWithStr().get("current.thread.name");
    }

    /**
     * The thread's context is cleared before the push, so every span already on it is dropped.
     * Passing null leaves the context empty, which is how TracerCallable and TracerRunnable reset
     * a worker thread.
     */
    public static void set(AbstractLogContext ctx) {
        SofaTraceContext sofaTraceContext = SofaTraceContextHolder.getSofaTraceContext();
        sofaTraceContext.clear();
        if (ctx == null) {
            return;
        }
        sofaTraceContext.push(ctx);
    }

    /**
     * ctxMap must not be null, because it is read with get() directly. Blank trace or rpc ids
     * leave the current values unchanged. A non-blank rpc id goes through setRpcId and may log a
     * started span.
     */
    protected void parseMap(Map<String, String> ctxMap) {
        String traceId = TracerUtils.getEmptyStringIfNull(ctxMap, TRACE_ID_KEY);
        String rpcId = TracerUtils.getEmptyStringIfNull(ctxMap, RPC_ID_KEY);
        if (StringUtils.isNotBlank(traceId)) {
            this.setTraceId(traceId);
        }
        if (StringUtils.isNotBlank(rpcId)) {
            this.setRpcId(rpcId);
        }
        String sysBaggageAttributes = ctxMap.get(PEN_SYS_ATTRS_KEY);
        // The system baggage string is parsed by StringUtils.stringToMap into the map that
        // getPenetrateSystemAttr() returns.
        StringUtils.stringToMap(sysBaggageAttributes, this.getPenetrateSystemAttr());
        // A note is logged when the string is longer than half the configured maximum. With a
        // maximum of 1024, a 600-character string is logged and a 400-character one is not.
        if (StringUtils.isNotBlank(sysBaggageAttributes)
                && sysBaggageAttributes.length() > TracerUtils.getSysBaggageMaxLength() / 2) {
            SelfLog.infoWithTraceId("Get system baggage from upstream system, and the length is "
                    + sysBaggageAttributes.length());
        }

        String baggageAttributes = ctxMap.get(PEN_ATTRS_KEY);
        // Business baggage is parsed into the map returned by getPenetrateAttributes() and is
        // checked against the same threshold.
        StringUtils.stringToMap(baggageAttributes, this.getPenetrateAttributes());
        if (StringUtils.isNotBlank(baggageAttributes)
                && baggageAttributes.length() > TracerUtils.getSysBaggageMaxLength() / 2) {
            SelfLog.infoWithTraceId("Get system baggage from upstream system, and the length is "
                    + baggageAttributes.length());
        }
    }

    /**
     * For MsgLogContext and DummyLogContext, assigning the id also logs the span as started, so
     * setting it twice logs the start twice.
     */
    public void setRpcId(String rpcId) {
        SofaTracerSpanContext spanContext = getSofaTracerSpanContext();
        spanContext.setSpanId(rpcId);
        if (this instanceof MsgLogContext) {
            SpanExtensionFactory.logStartedSpan(this);
        }
        if (this instanceof DummyContextUtil.DummyLogContext) {
            SpanExtensionFactory.logStartedSpan(this);
        }
    }

    /**
     * Gets parent log context.
     *
     * @return the parent log context
     */
    public AbstractLogContext getParentLogContext() {
        SofaTracerSpan parent = getParentSofaTracerSpan();
        if (parent == null) {
            return null;
        }
        if (parent instanceof AbstractLogContext) {
            return (AbstractLogContext) parent;
        } else {
            return new MiddlewareLogContext(parent);
        }
    }

    /**
     * used for rpccontext logging
     *
     * @return
     */
    public Object currentRpcContext() {
        try {
            AbstractLogContext ctx = AbstractLogContext.get();
            if (null == ctx || !(ctx instanceof RpcLogContext)) {
                return null;
            }
            RpcLogContext rpcLogContext = (RpcLogContext) ctx;
            Map<String, String> map = new HashMap<>();
            map.put(TRACE_ID_KEY, rpcLogContext.getTraceId());
            map.put(RPC_ID_KEY, rpcLogContext.getRpcId());
            Map<String, String> penerateSystemAttr = rpcLogContext.getPenetrateSystemAttr();
            if (penerateSystemAttr != null && penerateSystemAttr.size() > 0) {
                map.put(PEN_SYS_ATTRS_KEY, StringUtils.mapToString(penerateSystemAttr));
            }
            Map<String, String> penerateAttr = rpcLogContext.getPenetrateAttributes();
            if (penerateAttr != null && penerateAttr.size() > 0) {
                map.put(PEN_ATTRS_KEY, StringUtils.mapToString(penerateAttr));
            }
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
            if (rpcLogContext.getElastic() != null) {
                map.put(RpcLogContext.ELASTIC_KEY, rpcLogContext.getElastic());
            }
            return map;
        } catch (Throwable re) {
            SelfLog.errorWithTraceId("currentRpcContext", re);
            return null;
        }
    }

    ///////////////////////////////
    // define interface method for Log module
    ///////////////////////////////

    /**
     * Sets method name.
     *
     * @param methodName the method name
     */
    public void setMethodName(String methodName) {
        setTag("method", methodName);
    }

    /**
     * Sets target address.
     *
     * @param targetAddress the target address
     */
    public void setTargetAddress(String targetAddress) {
        // setTargetAddress and setFromAddress both write "remote.ip", so whichever runs last sets
        // the value.
        setTag("remote.ip", targetAddress);
    }

    /**
     * Sets response size.
     *
     * @param responseSize the response size
     */
    public void setResponseSize(long responseSize) {
        // Sizes are passed to setTag as long values, so getTags places them with the number tags.
        setTag("resp.size", responseSize);
    }

    /**
     * Sets from address.
     *
     * @param fromAddress the from address
     */
    public void setFromAddress(String fromAddress) {
        setTag("remote.ip", fromAddress);
    }

    /**
     * Sets request size.
     *
     * @param requestSize the request size
     */
    public void setRequestSize(long requestSize) {
        setTag("req.size", requestSize);
    }

    /**
     * Sets target app.
     *
     * @param targetApp the target app
     */
    public void setTargetApp(String targetApp) {
        // setTargetApp and setCallerApp share the "remote.app" tag, so the later call overwrites
        // the earlier one.
        setTag("remote.app", targetApp);
    }

    /**
     * Sets caller app.
     *
     * @param callerApp the caller app
     */
    public void setCallerApp(String callerApp) {
        setTag("remote.app", callerApp);
    }

    public void setServiceName(String serviceName) {
        setTag("service", serviceName);
    }

    /**
     * gate to control method log print
     *
     * @return
     */
    public boolean isMethodTracingStart() {
        return isMethodTracingStart;
    }

    public void setMethodTracingStart(boolean methodTracingStart) {
        isMethodTracingStart = methodTracingStart;
    }
}
