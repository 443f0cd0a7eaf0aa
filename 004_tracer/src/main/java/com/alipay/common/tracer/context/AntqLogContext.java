/*
 * Keeps the publish and consume digest fields of a message as span tags, and derives from them the
 * success flag and the statistics key. Every field lives in the inherited typed tag maps under a
 * fixed key. Each getter reads one map and falls back to a default when the key is absent, and
 * each setter writes the same key through setTag. isSuccess reads the result.code tag and picks
 * the publish or consume rule by log type. getStatKey calls isSuccess and the topic and group
 * getters, so both depend on tags set before they run.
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

/**
 * 消息日志上下文:
 *                    1）消息发布包含消息发布的主题、body长度、发布的耗时、消息ID、RPCID、SpanID、traceID、发送的机器IP、消息发送是否成功结果码、
 * 唯一号等消息信息。<br>
 *                    2）消息消费包含消息ID、消息主题、track Stack、消息处理结果码、traceID、队列ID、ID地址、RPCID、唯一号等消息消费信息。
 *
 */
public class AntqLogContext extends AbstractLogContext {

	/**
	 * Default context: takes the tracer from the factory, stamps the current time, and uses an
	 * empty operation name, a fresh span context and no tags. The map and trace/rpc constructors
	 * start from here.
	 */
	public AntqLogContext() {
		this(TracerFactory.getAntqTracer().getSofaTracer(), System.currentTimeMillis(), "",
			new SofaTracerSpanContext(), null);
	}

	public AntqLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                          SofaTracerSpanContext sofaTracerSpanContext, Map tags) {
		// The third super argument is always null for contexts built through this constructor.
		super(sofaTracer, startTime, null, operationName, sofaTracerSpanContext, tags);
	}

	public AntqLogContext(SofaTracerSpan span) {
		super(span);
	}

	public AntqLogContext(Map<String, String> ctxMap) {
		// Builds a default context first, then parseMap fills it from the map, so any key absent
		// from the map keeps its default value.
		this();
		super.parseMap(ctxMap);
	}

	public AntqLogContext(String traceId, String rpcId) {
		// Starts from the default context and then overrides only the trace id and rpc id.
		this();
		super.setTraceId(traceId);
		super.setRpcId(rpcId);
	}

	@Override
	public AbstractLogContext cloneInstance() {
		// Copies through the span constructor, handing this context in as the source span.
		return new AntqLogContext(this);
	}

	@Override
	public StatKey getStatKey() {
		// The key joins the current app, the topic and a group id; the result is Y or N from
		// isSuccess, and the end holds the load-test mark.
		StatKey statKey = new StatKey();
		// The publisher group id is used when the log type equals the publisher type constant;
		// otherwise the subscriber group id is used.
		boolean isAntQPub = this.getLogType().equals(ContextType.TYPE_ANTQ_PUBLISHER);
		String groupId = isAntQPub ? getPubGroupId() : getSubGroupId();
		statKey.setKey(buildString(new String[] { getCurrentApp(), getTopic(), groupId }));
		statKey.setResult(isSuccess() ? "Y" : "N");
		statKey.setEnd(buildString(new String[] { getLoadTestMark() }));
		statKey.setLoadTest(TracerUtils.isLoadTest(this));
		return statKey;
	}

	@Override
	public boolean isSuccess() {
		String logType = getLogType();
		// Publish digests succeed on result.code SEND_OK, 00 or 08. Any other log type is treated
		// as consumption and succeeds on CONSUME_SUCCESS, CONSUME_ASYNC, 00 or 03. Example: a
		// consume record with 08 yields false. So does any record with no result.code, because the
		// lookup returns null and every equals check fails.
		return TracerLogEnum.ANTQ_PUB_DIGEST.getDefaultLogName().equals(logType) ? (isSendSuccessResultString() || isSendSuccessResultCode())
			: (isConsumeSuccessResultString() || isConsumeSuccessResultCode());
	}

	private boolean isSendSuccessResultString() {
		String resultCode = getTagsWithStr().get("result.code");
		return "SEND_OK".equals(resultCode);
	}

	private boolean isSendSuccessResultCode() {
		String resultCode = getTagsWithStr().get("result.code");
		return "00".equals(resultCode) || "08".equals(resultCode);
	}

	private boolean isConsumeSuccessResultString() {
		String resultCode = getTagsWithStr().get("result.code");
		return "CONSUME_SUCCESS".equals(resultCode) || "CONSUME_ASYNC".equals(resultCode);
	}

	private boolean isConsumeSuccessResultCode() {
		String resultCode = getTagsWithStr().get("result.code");
		return "00".equals(resultCode) || "03".equals(resultCode);
	}

	//###############################################################
	//    以下为consumer和producer共用的tags
	//###############################################################

	/**
	 * 消息ID
	 * @return 消息ID
	 */
	public String getMessageId() {
		// An absent string tag reads as an empty string, so callers never receive null; the other
		// string getters below follow the same rule.
		String messId = getTagsWithStr().get("message.id");
		if (messId != null) {
			return messId;
		}
		return "";
	}

	public void setMessageId(String messageId) {
		setTag("message.id", messageId);
	}

	/**
	 * 消息主题
	 * @return 消息主题
	 */
	public String getTopic() {
		String topic = getTagsWithStr().get("message.topic");
		if (topic != null) {
			return topic;
		}
		return "";
	}

	public void setTopic(String topic) {
		setTag("message.topic", topic);
	}

	/**
	 * 队列ID
	 * @return 队列ID
	 */
	public String getQueueId() {
		String queueId = getTagsWithStr().get("queue.id");
		if (queueId != null) {
			return queueId;
		}
		return "";
	}

	public void setQueueId(String queueId) {
		setTag("queue.id", queueId);
	}

	/**
	 * 偏移量
	 * @return 偏移量
	 */
	public long getOffset() {
		// An absent offset reads as -1, while most of the other numeric getters default to 0.
		Number number = getTagsWithNumber().get("offset");
		if (number != null) {
			// longValue returns the stored Number whatever its boxed type.
			return number.longValue();
		}
		return -1;
	}

	public void setOffset(long offset) {
		setTag("offset", offset);
	}

	/**
	 * 消息数量
	 * @return 消息数量
	 */
	public int getMessageCount() {
		Number number = getTagsWithNumber().get("message.count");
		if (number != null) {
			return number.intValue();
		}
		// An absent count reads as 1, so a context with no count set counts as a single message.
		return 1;
	}

	public void setMessageCount(int messageCount) {
		setTag("message.count", messageCount);
	}

	/**
	 * 服务端IP
	 * @return 服务端IP
	 */
	public String getServerIp() {
		String serverIp = getTagsWithStr().get("server.ip");
		if (serverIp != null) {
			return serverIp;
		}
		return "";
	}

	public void setServerIp(String serverIp) {
		setTag("server.ip", serverIp);
	}

	/**
	 * 服务端标签
	 * @return 服务端标签
	 */
	public String getServerTag() {
		String serverTag = getTagsWithStr().get("server.tag");
		if (serverTag != null) {
			return serverTag;
		}
		return "";
	}

	public void setServerTag(String serverTag) {
		setTag("server.tag", serverTag);
	}

	/**
	 * body长度
	 * @return body长度
	 */
	public int getBodySize() {
		Number number = getTagsWithNumber().get("body.size");
		if (number != null) {
			// intValue narrows the stored Number, so a stored value outside the int range wraps
			// here.
			return number.intValue();
		}
		return 0;
	}

	public void setBodySize(int bodySize) {
		setTag("body.size", bodySize);
	}

	/**
	 * 配置项大小
	 * @return 配置项大小
	 */
	public int getPropertySize() {
		Number number = getTagsWithNumber().get("property.size");
		if (number != null) {
			return number.intValue();
		}
		return 0;
	}

	public void setPropertySize(int propertySize) {
		setTag("property.size", propertySize);
	}

	/**
	 * 是否是事务消息
	 * @return 是事务消息
	 */
	public String getTransaction() {
		String transaction = getTagsWithStr().get("transaction");
		if (transaction != null) {
			return transaction;
		}
		return "";
	}

	public void setTransaction(String transaction) {
		setTag("transaction", transaction);
	}

	/**
	 * 是否幂等
	 * @return 幂等
	 */
	public boolean isIdempotent() {
		// Boolean tags come from the boolean map and read as false when unset; unboxing happens
		// only after the null check.
		Boolean isIdempotent = getTagsWithBool().get("idempotent");
		if (isIdempotent != null) {
			return isIdempotent;
		}
		return false;
	}

	public void setIdempotent(boolean idempotent) {
		setTag("idempotent", idempotent);
	}

	/**
	 * 系统flag
	 * @return 系统flag
	 */
	public int getSysFlag() {
		Number number = getTagsWithNumber().get("system.flag");
		if (number != null) {
			return number.intValue();
		}
		return 0;
	}

	public void setSysFlag(int sysFlag) {
		setTag("system.flag", sysFlag);
	}

	/**
	 * 延迟级别
	 * @return 延迟级别
	 */
	public int getDelayTimeLevel() {
		Number number = getTagsWithNumber().get("delay.time.level");
		if (number != null) {
			return number.intValue();
		}
		return 0;
	}

	public void setDelayTimeLevel(int delayTimeLevel) {
		setTag("delay.time.level", delayTimeLevel);
	}

	/**
	 * 重新消费次数
	 * @return 重新消费次数
	 */
	public int getReconsumeTimes() {
		Number number = getTagsWithNumber().get("reconsume.times");
		if (number != null) {
			return number.intValue();
		}
		return 0;
	}

	public void setReconsumeTimes(int reconsumeTimes) {
		setTag("reconsume.times", reconsumeTimes);
	}

	/**
	 * 发送模式
	 * @return 发送模式
	 */
	public String getCommunicationMode() {
		String communicationMode = getTagsWithStr().get("communication.mode");
		if (communicationMode != null) {
			return communicationMode;
		}
		return "";
	}

	public void setCommunicationMode(String communicationMode) {
		setTag("communication.mode", communicationMode);
	}

	/**
	 * PubGroupID
	 * @return PubGroupID
	 */
	public String getPubGroupId() {
		// This and the sub group id feed getStatKey, so changing either tag key changes how
		// statistics are grouped.
		String pubGroupId = getTagsWithStr().get("message.pub.group.id");
		if (pubGroupId != null) {
			return pubGroupId;
		}
		return "";
	}

	public void setPubGroupId(String pubGroupId) {
		setTag("message.pub.group.id", pubGroupId);
	}

	/**
	 * WaitStoreMsgOK
	 * @return WaitStoreMsgOK
	 */
	public boolean isWaitStoreMsgOK() {
		Boolean isWaitStoreMsgOK = getTagsWithBool().get("is.waitstore.msg.ok");
		if (isWaitStoreMsgOK != null) {
			return isWaitStoreMsgOK;
		}
		return false;
	}

	public void setWaitStoreMsgOK(boolean waitStoreMsgOK) {
		setTag("is.waitstore.msg.ok", waitStoreMsgOK);
	}

	/**
	 * SubGroupId
	 * @return SubGroupId
	 */
	public String getSubGroupId() {
		String subGroupId = getTagsWithStr().get("message.sub.group.id");
		if (subGroupId != null) {
			return subGroupId;
		}
		return "";
	}

	public void setSubGroupId(String subGroupId) {
		setTag("message.sub.group.id", subGroupId);
	}

	/**
	 * ConsumeLatency
	 * @return ConsumeLatency
	 */
	public long getConsumeLatency() {
		Number number = getTagsWithNumber().get("consume.latency");
		if (number != null) {
			return number.longValue();
		}
		return 0;
	}

	public void setConsumeLatency(long consumeLatency) {
		setTag("consume.latency", consumeLatency);
	}

	/**
	 * InnerContextDataSize
	 * @return InnerContextDataSize
	 */
	public int getInnerContextDataSize() {
		Number number = getTagsWithNumber().get("inner.context.data.size");
		if (number != null) {
			return number.intValue();
		}
		return 0;
	}

	public void setInnerContextDataSize(int innerContextDataSize) {
		setTag("inner.context.data.size", innerContextDataSize);
	}

	/**
	 * CompressedBodySize
	 * @return CompressedBodySize
	 */
	public int getCompressedBodySize() {
		Number number = getTagsWithNumber().get("compressed.body.size");
		if (number != null) {
			return number.intValue();
		}
		return 0;
	}

	public void setCompressedBodySize(int compressedBodySize) {
		setTag("compressed.body.size", compressedBodySize);
	}

	/**
	 * pid
	 * @return pid
	 */
	public long getPid() {
		Number number = getTagsWithNumber().get("msg.pid");
		if (number != null) {
			return number.longValue();
		}
		// Like offset and sequence number, a missing pid reads as -1 rather than 0.
		return -1;
	}

	public void setPid(long pid) {
		setTag("msg.pid", pid);
	}

	/**
	 * TransactionId
	 * @return TransactionId
	 */
	public String getTransactionId() {
		String transactionId = getTagsWithStr().get("transaction.id");
		if (transactionId != null) {
			return transactionId;
		}
		return "";
	}

	public void setTransactionId(String transactionId) {
		setTag("transaction.id", transactionId);
	}

	/**
	 * SequenceNum
	 * @return SequenceNum
	 */
	public long getSequenceNum() {
		Number number = getTagsWithNumber().get("sequence.num");
		if (number != null) {
			return number.longValue();
		}
		return -1;
	}

	public void setSequenceNum(long sequenceNum) {
		setTag("sequence.num", sequenceNum);
	}

	/**
	 * 消息发送结果
	 * @return 消息发送结果
	 */
	public int getSuccessIndex() {
		Number number = getTagsWithNumber().get("success.index");
		if (number != null) {
			return number.intValue();
		}
		// An unset success index reads as -2, not the 0 or -1 defaults used by the other numeric
		// getters.
		return -2;
	}

	public void setSuccessIndex(int successIndex) {
		setTag("success.index", successIndex);
	}

	/**
	 * guid
	 * @return guid
	 */
	public String getGuid() {
		String guid = getTagsWithStr().get("msg.guid");
		if (guid != null) {
			return guid;
		}
		return "";
	}

	public void setGuid(String guid) {
		setTag("msg.guid", guid);
	}

}
