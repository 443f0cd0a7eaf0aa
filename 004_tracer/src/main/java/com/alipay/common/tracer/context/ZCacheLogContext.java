/*
 * Wraps a tracer span for a cache access and reads its details from the string and number tags.
 * getStatKey groups calls by app, cache type, the logical.tair.name tag and method. The result is
 * Y only when result.code is exactly "success", and the size getters return 0 for a missing tag.
 */
package com.alipay.common.tracer.context;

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

    public ZCacheLogContext(SofaTracerSpan span) {
        super(span);
    }

    public ZCacheLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                            SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public ZCacheLogContext cloneInstance() {
        // Passes this span to the span constructor, so the copy keeps the ZCacheLogContext type
        // and its tag getters.
        return new ZCacheLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The four key parts come from tags and can be null when a tag was never set; only
        // logical.tair.name has a setter in this class.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getCacheType(), getLogicalTairName(),
                getMethod() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        // The comparison is exact and case-sensitive, and a missing code counts as failure. For
        // example, "success" gives Y, while "SUCCESS" or an absent code gives N.
        return "success".equals(getTagsWithStr().get("result.code"));
    }

    public String getCacheType() {
        return getTagsWithStr().get("cache.type");
    }

    public String getLogicalTairName() {
        return getTagsWithStr().get("logical.tair.name");
    }

    /**
     * The only setter in this class; the other cache tags are read-only here.
     */
    public void setLogicalTairName(String value) {
        setTag("logical.tair.name", value);
    }

    public String getResultType() {
        return getTagsWithStr().get("result.type");
    }

    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    public String getMethodType() {
        return getTagsWithStr().get("method.type");
    }

    public String getKey() {
        return getTagsWithStr().get("cache.key");
    }

    public String getField() {
        return getTagsWithStr().get("cache.field");
    }

    public String getNodeIpPort() {
        return getTagsWithStr().get("node.ip.port");
    }

    /**
     * Like every size getter below, this returns 0 when the number tag is absent.
     */
    public long getKeySize() {
        Number num = getTagsWithNumber().get("key.size");
        return num != null ? num.longValue() : 0;
    }

    public long getFieldSize() {
        Number num = getTagsWithNumber().get("field.size");
        return num != null ? num.longValue() : 0;
    }

    public long getValueSize() {
        Number num = getTagsWithNumber().get("value.size");
        return num != null ? num.longValue() : 0;
    }

    public long getValueDataSize() {
        Number num = getTagsWithNumber().get("value.data.size");
        return num != null ? num.longValue() : 0;
    }
}
