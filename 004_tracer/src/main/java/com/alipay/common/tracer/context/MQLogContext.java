/*
 * Keeps message publish and consume details in plain instance fields rather than span tags, and
 * reports success from the result.code tag. getStatKey reads the topic and group fields directly,
 * so they must be set through their setters before a key is built. These fields sit outside the
 * span, so cloneInstance builds the copy from this span and then copies each field by hand. A
 * field added here is lost in clones unless it is also copied there.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerUtils;

import java.util.Map;

public class MQLogContext extends AbstractLogContext {

	/**
	 * These initial values hold until a setter runs: batch size 1, queue id and offset -1, empty
	 * strings for text, and 0 for the counts, delay and latency.
	 */
	private boolean    batchMessage   = false;
	private int        batchSize      = 1;

	private String     messageId      = "";
	private String     topic          = "";
	private String     tag            = "";
	private int        queueId        = -1;
	private long       offset         = -1;
	private long       delaySeconds   = 0;
	private int        messageType    = 0;
	private int        reconsumeTimes = 0;
	private String     server         = "";
	private String     group          = "";
	private String     pubMode        = "";
	private long       consumeLatency = 0;

    public MQLogContext() {
		// Default context: tracer from the factory, current time, empty operation name, fresh span
		// context and no tags.
		this(TracerFactory.getMQTracer().getSofaTracer(),System.currentTimeMillis(),
				"",new SofaTracerSpanContext(),null);
	}

	public MQLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                        SofaTracerSpanContext sofaTracerSpanContext, Map tags) {
		super(
				sofaTracer,
				startTime,
				null,
				operationName,
				sofaTracerSpanContext,
				tags);
	}

	public MQLogContext(SofaTracerSpan span){
		super(span);
	}

	public MQLogContext(Map<String, String> ctxMap) {
		this();
		// parseMap runs after the defaults are in place, so map entries override them.
		super.parseMap(ctxMap);
	}

	public MQLogContext(String traceId, String rpcId){
		this();
		this.setTraceId(traceId);
		this.setRpcId(rpcId);
	}

	@Override
	public AbstractLogContext cloneInstance() {
		// The span constructor carries the inherited state; each message field is then copied
		// explicitly, since those fields are not part of the span.
		MQLogContext mqLogContext = new MQLogContext(this);
		mqLogContext.batchMessage = this.batchMessage;
		mqLogContext.batchSize = this.batchSize;
		mqLogContext.messageId = this.messageId;
		mqLogContext.topic = this.topic;
		mqLogContext.tag = this.tag;
		mqLogContext.queueId = this.queueId;
		mqLogContext.offset = this.offset;
		mqLogContext.delaySeconds = this.delaySeconds;
		mqLogContext.messageType = this.messageType;
		mqLogContext.reconsumeTimes = this.reconsumeTimes;
		mqLogContext.server = this.server;
		mqLogContext.group = this.group;
		mqLogContext.pubMode = this.pubMode;
		mqLogContext.consumeLatency = this.consumeLatency;
		return mqLogContext;
	}

	@Override
	public StatKey getStatKey() {
		StatKey statKey = new StatKey();
		// The key is the current app plus the topic and group fields, not tags; the result is Y or
		// N from isSuccess, and the end holds the load-test mark.
		statKey.setKey(buildString(new String[]{getCurrentApp(),this.topic,this.group}));
		statKey.setResult(isSuccess()?"Y":"N");
		statKey.setEnd(buildString(new String[]{getLoadTestMark()}));
		statKey.setLoadTest(TracerUtils.isLoadTest(this));
		return statKey;
	}

	@Override
	public boolean isSuccess() {
		String logType = getLogType();
		String resultCode = getTagsWithStr().get("result.code");
		// Both branches test for 00, so the log-type check does not change the outcome. Only
		// result.code 00 counts as success, and a missing code yields false.
		return TracerLogEnum.MQ_PUB_DIGEST.getDefaultLogName().equals(logType) ? "00".equals(resultCode) : "00".equals(resultCode);
	}

	public boolean isBatchMessage() {
		return this.batchMessage;
	}

	public void setBatchMessage(boolean batchMessage) {
		this.batchMessage = batchMessage;
	}

	public int getBatchSize() {
		return this.batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTopic() {
		return this.topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTag() {
		return this.tag;
	}

	/**
	 * This single-argument setTag stores the message tag field only; it does not touch the span
	 * tag maps that the two-argument setTag writes.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getQueueId() {
		return this.queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public long getOffset() {
		return this.offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getDelaySeconds() {
		return this.delaySeconds;
	}

	public void setDelaySeconds(long delaySeconds) {
		this.delaySeconds = delaySeconds;
	}

	public String getServer() {
		return this.server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getMessageType() {
		return this.messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getReconsumeTimes() {
		return this.reconsumeTimes;
	}

	public void setReconsumeTimes(int reconsumeTimes) {
		this.reconsumeTimes = reconsumeTimes;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPubMode() {
		return pubMode;
	}

	public void setPubMode(String pubMode) {
		this.pubMode = pubMode;
	}

	public long getConsumeLatency() {
		return consumeLatency;
	}

	public void setConsumeLatency(long consumeLatency) {
		this.consumeLatency = consumeLatency;
	}
}
