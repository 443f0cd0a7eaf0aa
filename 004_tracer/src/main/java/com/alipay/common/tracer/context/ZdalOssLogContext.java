/*
 * Holds the trace-log data for one call to an address-based storage service, keeping the address,
 * user, bucket name and method as string tags on the span. The no-argument constructor binds the
 * context to the tracer from TracerFactory.getZdalOssTracer with the current time, an empty
 * operation name, a new span context and no tags. The id and map constructors run it first, then
 * overwrite the ids or fill fields from the map. getStatKey reads those tags back to build the
 * statistics key, and the result.code tag decides success.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class ZdalOssLogContext extends AbstractLogContext {

    public ZdalOssLogContext() {
        this(TracerFactory.getZdalOssTracer().getSofaTracer(), System.currentTimeMillis(), "",
            new SofaTracerSpanContext(), null);
    }

    public ZdalOssLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    public ZdalOssLogContext(Map<String, String> ctxMap) {
        this();
        parseMap(ctxMap);
    }

    public ZdalOssLogContext(SofaTracerSpan span) {
        super(span);
    }

    public ZdalOssLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                             SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        // This call resolves to the SofaTracerSpan constructor, because the context itself is
        // passed as the span, so the copy is built from this context's span state.
        return new ZdalOssLogContext(this);
    }

    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The key joins five values in a fixed order: app, address, user, bucket name, then
        // method. Reordering them changes every key produced.
        statKey.setKey(buildString(new String[]{getCurrentApp(), getOssAddress(), getUser(),
                getBucketName(), getMethod()}));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[]{getLoadTestMark()}));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        // The match is exact and case-sensitive, so a missing result.code tag or any other value
        // counts as failure, which getStatKey records as N.
        return "success".equals(getTagsWithStr().get("result.code"));
    }

    public String getOssAddress() {
        return getTagsWithStr().get("address");
    }

    public void setOssAddress(String ossAddress) {
        setTag("address", ossAddress);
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
