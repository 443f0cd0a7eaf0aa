/* Stand-in for the maker's SOFATracer core span: tags (string/boolean/number), logs, parent span, log type;
   finish() hands the span to its tracer's client or server reporter (written from this repository's callers). */
package com.alipay.common.tracer.core.span;

import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.extensions.SpanExtensionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SofaTracerSpan {

    private final SofaTracer                                sofaTracer;
    private final List<SofaTracerSpanReferenceRelationship> spanReferences;
    private final SofaTracerSpanContext                     sofaTracerSpanContext;
    private final Map<String, String>                       tagsWithStr    = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean>                      tagsWithBool   = new ConcurrentHashMap<String, Boolean>();
    private final Map<String, Number>                       tagsWithNumber = new ConcurrentHashMap<String, Number>();
    private final List<LogData>                             logs           = new ArrayList<LogData>();
    private final String                                    operationName;
    private long                                            startTime;
    private long                                            endTime        = -1;
    private String                                          logType;
    private SofaTracerSpan                                  parentSofaTracerSpan;

    public SofaTracerSpan(SofaTracer sofaTracer, long startTime,
                          List<SofaTracerSpanReferenceRelationship> spanReferences,
                          String operationName, SofaTracerSpanContext sofaTracerSpanContext,
                          Map<String, ?> tags) {
        this.sofaTracer = sofaTracer;
        this.startTime = startTime;
        this.spanReferences = spanReferences;
        this.operationName = operationName;
        this.sofaTracerSpanContext = sofaTracerSpanContext != null ? sofaTracerSpanContext
            : SofaTracerSpanContext.rootStart();
        if (tags != null) {
            for (Map.Entry<String, ?> tag : tags.entrySet()) {
                Object value = tag.getValue();
                if (value instanceof String) {
                    setTag(tag.getKey(), (String) value);
                } else if (value instanceof Boolean) {
                    setTag(tag.getKey(), (Boolean) value);
                } else if (value instanceof Number) {
                    setTag(tag.getKey(), (Number) value);
                }
            }
        }
    }

    /**
     * This stub drops a string tag only when the key or value is null, so blank strings are
     * stored. SOFATracer also ignores blank keys and values.
     */
    public SofaTracerSpan setTag(String key, String value) {
        if (key != null && value != null) {
            tagsWithStr.put(key, value);
        }
        return this;
    }

    public SofaTracerSpan setTag(String key, boolean value) {
        if (key != null) {
            tagsWithBool.put(key, value);
        }
        return this;
    }

    public SofaTracerSpan setTag(String key, Number value) {
        if (key != null && value != null) {
            tagsWithNumber.put(key, value);
        }
        return this;
    }

    public void finish() {
        this.endTime = System.currentTimeMillis();
        if (sofaTracer != null) {
            sofaTracer.reportSpan(this);
        }
        SpanExtensionFactory.logStoppedSpan(this);
    }

    public void close() {
        finish();
    }

    public SofaTracerSpan log(LogData logData) {
        if (logData != null) {
            logs.add(logData);
        }
        return this;
    }

    public List<LogData> getLogs() {
        return logs;
    }

    public SofaTracerSpan cloneInstance() {
        SofaTracerSpan clone = new SofaTracerSpan(sofaTracer, startTime, spanReferences,
            operationName, sofaTracerSpanContext.cloneInstance(), null);
        clone.tagsWithStr.putAll(tagsWithStr);
        clone.tagsWithBool.putAll(tagsWithBool);
        clone.tagsWithNumber.putAll(tagsWithNumber);
        clone.logs.addAll(logs);
        clone.endTime = endTime;
        clone.logType = logType;
        clone.parentSofaTracerSpan = parentSofaTracerSpan;
        return clone;
    }

    /** duration in milliseconds (the encoders print it with "ms") */
    public long getDurationMicroseconds() {
        return endTime - startTime;
    }

    public SofaTracer getSofaTracer() {
        return sofaTracer;
    }

    public SofaTracerSpanContext getSofaTracerSpanContext() {
        return sofaTracerSpanContext;
    }

    public List<SofaTracerSpanReferenceRelationship> getSpanReferences() {
        return spanReferences;
    }

    public String getOperationName() {
        return operationName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Map<String, String> getTagsWithStr() {
        return tagsWithStr;
    }

    public Map<String, Boolean> getTagsWithBool() {
        return tagsWithBool;
    }

    public Map<String, Number> getTagsWithNumber() {
        return tagsWithNumber;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public SofaTracerSpan getParentSofaTracerSpan() {
        return parentSofaTracerSpan;
    }

    public void setParentSofaTracerSpan(SofaTracerSpan parentSofaTracerSpan) {
        this.parentSofaTracerSpan = parentSofaTracerSpan;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{operationName=" + operationName + ", context="
               + sofaTracerSpanContext + ", tags=" + tagsWithStr + "}";
    }
}
