package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

/**
 * zcache 缓存访问的日志上下文
 */
public class ZCacheLogContext extends AbstractLogContext {

    public ZCacheLogContext() {
        this(TracerFactory.getZcacheTracer().getSofaTracer(), System.currentTimeMillis(), "",
            new SofaTracerSpanContext(), null);
    }

    public ZCacheLogContext(SofaTracerSpan span) {
        super(span);
    }

    public ZCacheLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                            SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public ZCacheLogContext cloneInstance() {
        return new ZCacheLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        statKey.setKey(buildString(new String[] { getCurrentApp(), getCacheType(), getLogicalTairName(),
                getMethod() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        return "success".equals(getTagsWithStr().get("result.code"));
    }

    public String getCacheType() {
        return getTagsWithStr().get("cache.type");
    }

    public void setCacheType(String value) {
        setTag("cache.type", value);
    }

    public String getLogicalTairName() {
        return getTagsWithStr().get("logical.tair.name");
    }

    public void setLogicalTairName(String value) {
        setTag("logical.tair.name", value);
    }

    public String getResultType() {
        return getTagsWithStr().get("result.type");
    }

    public void setResultType(String value) {
        setTag("result.type", value);
    }

    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    public void setMethod(String value) {
        setTag("method", value);
    }

    public String getMethodType() {
        return getTagsWithStr().get("method.type");
    }

    public void setMethodType(String value) {
        setTag("method.type", value);
    }

    public String getKey() {
        return getTagsWithStr().get("cache.key");
    }

    public void setKey(String value) {
        setTag("cache.key", value);
    }

    public String getField() {
        return getTagsWithStr().get("cache.field");
    }

    public void setField(String value) {
        setTag("cache.field", value);
    }

    public String getNodeIpPort() {
        return getTagsWithStr().get("node.ip.port");
    }

    public void setNodeIpPort(String value) {
        setTag("node.ip.port", value);
    }

    public long getKeySize() {
        Number num = getTagsWithNumber().get("key.size");
        return num != null ? num.longValue() : 0;
    }

    public void setKeySize(long value) {
        setTag("key.size", value);
    }

    public long getFieldSize() {
        Number num = getTagsWithNumber().get("field.size");
        return num != null ? num.longValue() : 0;
    }

    public void setFieldSize(long value) {
        setTag("field.size", value);
    }

    public long getValueSize() {
        Number num = getTagsWithNumber().get("value.size");
        return num != null ? num.longValue() : 0;
    }

    public void setValueSize(long value) {
        setTag("value.size", value);
    }

    public long getValueDataSize() {
        Number num = getTagsWithNumber().get("value.data.size");
        return num != null ? num.longValue() : 0;
    }

    public void setValueDataSize(long value) {
        setTag("value.data.size", value);
    }
}
