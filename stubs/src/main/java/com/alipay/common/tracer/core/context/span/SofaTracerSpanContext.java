/* Stand-in for the maker's SOFATracer core span context: trace id, span id (rpc id), child ids,
   biz/sys baggage and their k=v& serialised forms (written from this repository's callers). */
package com.alipay.common.tracer.core.context.span;

import com.alipay.common.tracer.core.utils.StringUtils;
import com.alipay.common.tracer.core.utils.TracerUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SofaTracerSpanContext {

    public static final String        ROOT_SPAN_ID = "0";

    private String                    traceId      = StringUtils.EMPTY_STRING;
    private String                    spanId       = StringUtils.EMPTY_STRING;
    private boolean                   isSampled    = false;
    private AtomicInteger             childCounter = new AtomicInteger(0);
    private final Map<String, String> bizBaggage   = new ConcurrentHashMap<String, String>();
    private final Map<String, String> sysBaggage   = new ConcurrentHashMap<String, String>();

    public SofaTracerSpanContext() {
    }

    /**
     * This stub keeps no parent span id, unlike SOFATracer's span context, which stores one
     * alongside the trace id and span id.
     */
    public SofaTracerSpanContext(String traceId, String spanId) {
        this.traceId = traceId;
        this.spanId = spanId;
    }

    public static SofaTracerSpanContext rootStart() {
        return rootStart(false);
    }

    public static SofaTracerSpanContext rootStart(boolean isSampled) {
        SofaTracerSpanContext ctx = new SofaTracerSpanContext(TracerUtils.generateTraceId(), ROOT_SPAN_ID);
        ctx.setSampled(isSampled);
        return ctx;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public boolean isSampled() {
        return isSampled;
    }

    public void setSampled(boolean sampled) {
        isSampled = sampled;
    }

    public String nextChildContextId() {
        return spanId + "." + childCounter.incrementAndGet();
    }

    public String lastChildContextId() {
        return spanId + "." + childCounter.get();
    }

    public Map<String, String> getBizBaggage() {
        return bizBaggage;
    }

    public Map<String, String> getSysBaggage() {
        return sysBaggage;
    }

    public void addBizBaggage(Map<String, String> baggage) {
        putAll(baggage, bizBaggage);
    }

    public void addSysBaggage(Map<String, String> baggage) {
        putAll(baggage, sysBaggage);
    }

    private static void putAll(Map<String, String> from, Map<String, String> to) {
        if (from != null) {
            for (Map.Entry<String, String> e : from.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    to.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    public SofaTracerSpanContext setBizBaggageItem(String key, String value) {
        if (key != null && value != null) {
            bizBaggage.put(key, value);
        }
        return this;
    }

    public String getBizBaggageItem(String key) {
        return key == null ? null : bizBaggage.get(key);
    }

    public SofaTracerSpanContext setSysBaggageItem(String key, String value) {
        if (key != null && value != null) {
            sysBaggage.put(key, value);
        }
        return this;
    }

    public String getSysBaggageItem(String key) {
        return key == null ? null : sysBaggage.get(key);
    }

    public String getBizSerializedBaggage() {
        return StringUtils.mapToString(bizBaggage);
    }

    public String getSysSerializedBaggage() {
        return StringUtils.mapToString(sysBaggage);
    }

    public void deserializeBizBaggage(String baggage) {
        StringUtils.stringToMap(baggage, bizBaggage);
    }

    public void deserializeSysBaggage(String baggage) {
        StringUtils.stringToMap(baggage, sysBaggage);
    }

    public SofaTracerSpanContext cloneInstance() {
        SofaTracerSpanContext clone = new SofaTracerSpanContext(traceId, spanId);
        clone.isSampled = isSampled;
        clone.childCounter = childCounter;
        clone.bizBaggage.putAll(bizBaggage);
        clone.sysBaggage.putAll(sysBaggage);
        return clone;
    }

    @Override
    public String toString() {
        return "SofaTracerSpanContext{traceId=" + traceId + ", spanId=" + spanId + ", sampled="
               + isSampled + "}";
    }
}
