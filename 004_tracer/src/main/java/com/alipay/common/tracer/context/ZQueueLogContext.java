/*
 * Holds the trace state of one queue message as span tags: message id, queue name, channel,
 * operator, domain, server address, size and three extra properties. Each setter stores one tag.
 * String getters return null when the tag is unset, and the int getters return 0. A context can
 * start from the queue tracer, take new ids, load a context map, or wrap a span. getStatKey groups
 * records by current app and queue name, with a result from isSuccess.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class ZQueueLogContext extends AbstractLogContext {

    /**
     * for start
     */
    public ZQueueLogContext() {
        // Starts on the queue tracer with the current time, an empty operation name, a fresh span
        // context and no tags.
        this(TracerFactory.getZQueueTracer().getSofaTracer(), System.currentTimeMillis(),
            "", new SofaTracerSpanContext(), null);
    }

    public ZQueueLogContext(String traceId, String rpcId) {
        this();
        setTraceId(traceId);
        setRpcId(rpcId);
    }

    /**
     * for join
     *
     * @param ctxMap previous context map
     */
    public ZQueueLogContext(Map<String, String> ctxMap) {
        this();
        // Map entries are applied after the defaults, so they replace them.
        parseMap(ctxMap);
    }

    /**
     * for extract
     */
    public ZQueueLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    /**
     * recover
     * @param sofaTracer sofaTracer
     * @param startTimestamp startTimestamp
     * @param operationName operationName
     * @param spanContext spanContext
     * @param tags tags
     */
    public ZQueueLogContext(SofaTracer sofaTracer, long startTimestamp, String operationName,
                            SofaTracerSpanContext spanContext, Map<String, ?> tags) {
        super(sofaTracer, startTimestamp, null, operationName, spanContext, tags);
    }

    @Override
    public AbstractLogContext cloneInstance() {
        return new ZQueueLogContext(this);
    }

    /**
     * Builds the stat key from this context's tags
     * @return stat key
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        // Only the app and the queue name form the key, so messages from one app to one queue fall
        // under one key whatever their id, channel or size.
        statKey.setKey(buildString(new String[] { getCurrentApp(), getQueueName() }));
        statKey.setResult(isSuccess() ? "Y" : "N");
        statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        String resultCode = getTagsWithStr().get("result.code");
        // Only "Y", in any case, counts as success: "y" passes, while "N", "true" and a missing
        // tag fail, because equalsIgnoreCase returns false for null.
        return "Y".equalsIgnoreCase(resultCode);
    }

    public String getMessageId() {
        return getTagsWithStr().get("message.id");
    }

    public void setMessageId(String messageId) {
        setTag("message.id", messageId);
    }

    public String getQueueName() {
        return getTagsWithStr().get("queue.name");
    }

    public void setQueueName(String queueName) {
        setTag("queue.name", queueName);
    }

    public int getChannelNo() {
        Number num = getTagsWithNumber().get("channel.no");
        // Stored as a number tag and read back with intValue; returns 0 when unset.
        return num != null ? num.intValue() : 0;
    }

    public void setChannelNo(int channelNo) {
        setTag("channel.no", channelNo);
    }

    public String getOperatorId() {
        return getTagsWithStr().get("operator.id");
    }

    public void setOperatorId(String operatorId) {
        setTag("operator.id", operatorId);
    }

    public String getDomain() {
        return getTagsWithStr().get("domain");
    }

    public void setDomain(String domain) {
        setTag("domain", domain);
    }

    public String getExtraPropertyA() {
        return getTagsWithStr().get("extra.property.a");
    }

    public void setExtraPropertyA(String extraPropertyA) {
        setTag("extra.property.a", extraPropertyA);
    }

    public String getExtraPropertyB() {
        return getTagsWithStr().get("extra.property.b");
    }

    public void setExtraPropertyB(String extraPropertyB) {
        setTag("extra.property.b", extraPropertyB);
    }

    public String getExtraPropertyC() {
        return getTagsWithStr().get("extra.property.c");
    }

    public void setExtraPropertyC(String extraPropertyC) {
        setTag("extra.property.c", extraPropertyC);
    }

    public String getServerAddr() {
        return getTagsWithStr().get("server.addr");
    }

    public void setServerAddr(String serverAddr) {
        setTag("server.addr", serverAddr);
    }

    public int getMessageSize() {
        Number num = getTagsWithNumber().get("message.size");
        // Like getChannelNo, returns 0 when no size was stored.
        return num != null ? num.intValue() : 0;
    }

    public void setMessageSize(int messageSize) {
        setTag("message.size", messageSize);
    }
}
