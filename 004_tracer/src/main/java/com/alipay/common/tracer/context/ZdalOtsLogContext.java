/*
 * Keeps the trace-log data for one call to an address-based table service: the address, user,
 * bucket name and method are stored as string tags on the span. The no-argument constructor takes
 * its tracer from TracerFactory.getZdalOtsTracer and starts at the current time with an empty
 * operation name, a fresh span context and no tags. The id and map constructors build on it.
 * getStatKey aggregates by those tags and marks the result Y or N from the result.code tag.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class ZdalOtsLogContext extends AbstractLogContext {

    public ZdalOtsLogContext() {
        this(TracerFactory.getZdalOtsTracer().getSofaTracer(), System.currentTimeMillis(), "",
            new SofaTracerSpanContext(), null);
    }

    public ZdalOtsLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    public ZdalOtsLogContext(Map<String, String> ctxMap) {
        this();
        parseMap(ctxMap);
    }

    public ZdalOtsLogContext(SofaTracerSpan span) {
        super(span);
    }

    public ZdalOtsLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                             SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        // Passing this selects the span constructor, so the clone starts from this context's span
        // state and keeps its concrete type.
        return new ZdalOtsLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The key order is app, address, user, bucket name, method. Two calls share a statistics
        // line only when all five values agree.
        statKey.setKey(buildString(new String[]{getCurrentApp(), getOtsAddress(), getUser(),
                getBucketName(), getMethod()}));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[]{getLoadTestMark()}));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        // Only the exact lowercase text success counts. An absent tag or any other code is treated
        // as failure, and getStatKey reports it as N.
        return "success".equals(getTagsWithStr().get("result.code"));
    }

    public String getOtsAddress() {
        return getTagsWithStr().get("address");
    }

    public void setOtsAddress(String otsAddress) {
        setTag("address", otsAddress);
    }

    public String getUser() {
        return getTagsWithStr().get("user");
    }

    public void setUser(String user) {
        setTag("user", user);
    }

    public String getBucketName() {
        return getTagsWithStr().get("bucket.name");
    }

    public void setBucketName(String bucketName) {
        setTag("bucket.name", bucketName);
    }

    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    public void setMethod(String method) {
        setTag("method", method);
    }
}
