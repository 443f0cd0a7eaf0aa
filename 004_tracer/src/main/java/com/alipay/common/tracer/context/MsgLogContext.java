/*
 * Holds the tags of one message-middleware span as a SofaTracerSpan subclass and turns them into
 * the statistics key for that span. Each field is a tag: setters write it with setTag, and getters
 * read it back from the string or numeric tag map under the same key. Setting the topic, event
 * code or subscriber group id also calls MethodTracingUtil on this context. getStatKey identifies
 * the span by app, topic, event code and group id, and uses isSuccess for the result column.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.methodtracing.MethodTracingUtil;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

/**
 * MessageSpanLog
 **/
public class MsgLogContext extends AbstractLogContext {

    /**
     * constructor
     */
    public MsgLogContext() {
        // Binds the new context to the message tracer from TracerFactory, starts it at the current
        // wall-clock time with an empty operation name and a fresh SofaTracerSpanContext, and
        // passes no initial tags.
        this(TracerFactory.getMsgTracer().getSofaTracer(), System.currentTimeMillis(), "", new SofaTracerSpanContext(), null);
    }

    /**
     * constructor
     */
    public MsgLogContext(SofaTracerSpan sofaTracerSpan) {
        super(sofaTracerSpan);
    }

    /**
     * constructor
     */
    public MsgLogContext(SofaTracer sofaTracer, long startTime,
                         String operationName,
                         SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
        super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
    }

    public void setMessageId(String value) {
        setTag("message.id", value);
    }

    public String getMessageId() {
        return this.getTagsWithStr().get("message.id");
    }

    public void setEventId(String value) {
        setTag("message.event.id", value);
    }

    public String getEventId() {
        return this.getTagsWithStr().get("message.event.id");
    }

    public void setTopic(String value) {
        setTag("message.topic", value);
        // The tag is stored before MethodTracingUtil is called, so anything it reads from this
        // context already holds the new topic; setEventCode and setSubGroupId follow the same
        // order.
        MethodTracingUtil.startMethodTracingIfNecessary(this);
    }

    public String getTopic() {
        return this.getTagsWithStr().get("message.topic");
    }

    public String getEventCode() {
        return this.getTagsWithStr().get("message.event.code");
    }

    public void setEventCode(String value) {
        setTag("message.event.code", value);

        MethodTracingUtil.startMethodTracingIfNecessary(this);
    }

    public void setPubGroupId(String value) {
        setTag("message.pub.group.id", value);
    }

    public String getPubGroupId() {
        return this.getTagsWithStr().get("message.pub.group.id");
    }

    public void setSubGroupId(String value) {
        setTag("message.sub.group.id", value);
        MethodTracingUtil.startMethodTracingIfNecessary(this);
    }

    public String getSubGroupId() {
        return this.getTagsWithStr().get("message.sub.group.id");
    }

    /**
     * The flag is stored as the string "true" or "false" under is.transaction rather than as a
     * boolean tag, so isStatus has to parse it back.
     */
    public void setStatus(boolean value) {
        setTag("is.transaction", String.valueOf(value));
    }

    /**
     * Boolean.parseBoolean yields false when the tag was never set, so an unset status reads as
     * false.
     */
    public boolean isStatus() {
        return Boolean.parseBoolean(this.getTagsWithStr().get("is.transaction"));
    }

    public void setType(String value) {
        setTag("message.lr.type", value);
    }

    public String getType() {
        return this.getTagsWithStr().get("message.lr.type");
    }

    public void setServerIp(String value) {
        setTag("message.pub.ip", value);
    }

    public String getServerIp() {
        return this.getTagsWithStr().get("message.pub.ip");
    }

    public void setServerTag(String value) {
        setTag("message.server.tag", value);
    }

    public String getServerTag() {
        return this.getTagsWithStr().get("message.server.tag");
    }

    /**
     * Stored as a number tag, so it is read back from the numeric map and narrowed with intValue.
     */
    public void setMessageSize(int messageSize) {
        setTag("message.size", messageSize);
    }

    public int getMessageSize() {
        return this.getTagsWithNumber().get("message.size").intValue();
    }

    public void setDeliveryCount(short deliveryCount) {
        setTag("message.delivery.count", deliveryCount);
    }

    public short getDeliveryCount() {
        return this.getTagsWithNumber().get("message.delivery.count").shortValue();
    }

    @Override
    public MsgLogContext cloneInstance() {
        return new MsgLogContext(this);
    }

    /**
     * @see AbstractLogContext#getStatKey()
     */
    @Override
    public StatKey getStatKey() {
        StatKey statKey = new StatKey();
        String logType = this.getLogType();
        // A publisher log is keyed by the publisher group id; every other log type, such as a
        // subscriber log, is keyed by the subscriber group id.
        boolean isMsgPub = logType.equals(String.valueOf(ContextType.TYPE_MSG_PUBLISHER));
        String groupId = isMsgPub ? this.getPubGroupId() : this.getSubGroupId();
        statKey.setKey(buildString(new String[]{this.getCurrentApp(), this.getTopic(),
                this.getEventCode(), groupId}
        ));
        // The result column is "Y" only when isSuccess finds result code "00"; any other code
        // gives "N".
        statKey.setResult(this.isSuccess() ? "Y"
                : "N");
        statKey.setEnd(buildString(new String[] { this.getLoadTestMark() }
        ));
        statKey.setLoadTest(TracerUtils.isLoadTest(this));
        return statKey;
    }

    @Override
    public boolean isSuccess() {
        // Only the exact string "00" counts as success, so a missing result code counts as a
        // failure here.
        String resultCode = this.getTagsWithStr().get(
                "result.code");
        return "00".equals(resultCode);
    }
}
