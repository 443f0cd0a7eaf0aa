package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

/**
 * Log context for OCS calls. Address, user and method are string span tags.
 */
public class ZdalOcsLogContext extends AbstractLogContext {

    /**
     * for start
     */
    public ZdalOcsLogContext() {
        // Start constructor: takes the tracer from TracerFactory, stamps the current time, and
        // uses an empty operation name, a fresh span context and no tags.
        this(TracerFactory.getZdalOcsTracer().getSofaTracer(), System.currentTimeMillis(),
            "", new SofaTracerSpanContext(), null);
    }

    public ZdalOcsLogContext(String traceId, String rpcId) {
        // The defaults come first, so the given ids replace those of the fresh span context.
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    /**
     * for join
     *
     * @param ctxMap previous context map
     */
    public ZdalOcsLogContext(Map<String, String> ctxMap) {
        this();
        // The map is parsed after the defaults, so its entries win.
        parseMap(ctxMap);
    }

    /**
     * for extract
     *
     * @param sofaTracerSpan sofa  tracer span tracer
     */
    public ZdalOcsLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    /**
     * recover
     *
     * @param sofaTracer         tracer
     * @param startTimestamp     start timestamp
     * @param operationName      operation name
     * @param spanContext        span context
     * @param tags               tags
     */
    public ZdalOcsLogContext(SofaTracer sofaTracer, long startTimestamp, String operationName,
                             SofaTracerSpanContext spanContext, Map<String, ?> tags) {
        super(sofaTracer, startTimestamp, null, operationName, spanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        return new ZdalOcsLogContext(this);
    }

    /**
     * Builds the stat key from this context's tags
     * @return stat key
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // The key is app, address, user and method. Unset tags are passed as null.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getOcsAddress(), getUser(),
                getMethod() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        String resultCode = getTagsWithStr().get("result.code");
        // Only the exact lowercase "success" passes. Unlike the database and HBase contexts,
        // "SUCCESSED" and "Success" fail here.
        return "success".equals(resultCode);
    }

    /**
     * 设置Ocs Address
     * @param ocsAddress
     */
    public void setOcsAddress(String ocsAddress) {
        // Stored under the plain "address" tag, which getOcsAddress reads back.
        setTag("address", ocsAddress);
    }

    /**
     * 获取OCS Address
     * @return
     */
    public String getOcsAddress() {
        return getTagsWithStr().get("address");
    }

    /**
     * 获取user
     * @return
     */
    public String getUser() {
        return getTagsWithStr().get("user");
    }

    /**
     * 设置user
     *
     * @param user
     */
    public void setUser(String user) {
        setTag("user", user);
    }

    /**
     * 获取method
     *
     * @return
     */
    public String getMethod() {
        return getTagsWithStr().get("method");
    }

    /**
     * 设置method
     *
     * @param method
     */
    public void setMethod(String method) {
        setTag("method", method);
    }

}
