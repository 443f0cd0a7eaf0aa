/*
 * Answers the broker's transaction check callbacks by turning each message into a uniform event
 * and handing it to a transaction-synchronised listener. receiveCheckMessage drives the flow:
 * toEvent converts the message, fillTraceContext copies tracing properties into the tracer, and
 * then the listener runs under its own class loader. A failed conversion or a rollback request in
 * the listener's context is written onto the broker's MessageStatus. Any other failure is logged
 * and rethrown unchecked.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventTxSynMessageListener;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.shared.InstanceIdWrapper;
import com.alipay.common.event.tbnotify.client.UniformEventMessageConverter;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.tracer.MsgTracer;
import com.taobao.notify.message.Message;
import com.taobao.notify.remotingclient.CheckMessageListener;
import com.taobao.notify.remotingclient.MessageStatus;
import com.taobao.notify.utils.UniqId;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapt uniform event to tb notify check message listener
 * 
 * 
 */
public class CheckMessageListenerAdapter implements CheckMessageListener {

	
	private UniformEventTxSynMessageListener adaptee;
	/**
	 * When true, topics carry an instance-id prefix that is stripped before the listener or the
	 * error log sees them. The one-argument constructor leaves it false.
	 */
	private boolean isShared;

	CheckMessageListenerAdapter(UniformEventTxSynMessageListener uniformEventTransactionSynMessageListener) {
		adaptee = uniformEventTransactionSynMessageListener;
	}

	public CheckMessageListenerAdapter(UniformEventTxSynMessageListener uniformEventTransactionSynMessageListener, boolean isShared) {
		this(uniformEventTransactionSynMessageListener);
		this.isShared = isShared;
	}

	/**
	 * Deserialises with the listener's class loader so that its payload classes resolve. On a null
	 * result it marks the status rollback-only, gives a reason and returns null, which the caller
	 * treats as a signal to stop.
	 */
	private UniformEvent toEvent(Message message, MessageStatus status) {
		UniformEvent event = UniformEventMessageConverter.instance().fromMessage(message,
				adaptee.getClass().getClassLoader());

		if (event == null) {
			String warnMsg = "Result is null when deserializing the Message to UniformEvent. Mesagesg id ["
					+ UniqId.getInstance().bytes2string(message.getMessageId()) + "]";
			status.setRollbackOnly();
			status.setReason(warnMsg);
			MsgClientLoggerFactory.getRootLogger().warn(warnMsg);
		}

		return event;
	}

	/**
	 * The tracer's log context is set only when both trace id and rpc id are non-empty. Failures
	 * here are logged and swallowed, so tracing cannot abort the callback.
	 */
	private void fillTraceContext(UniformEvent event, Message message) {
		try {
			MsgTracer msgTracer = TracerFactory.getMsgTracer();

			String traceId = message
					.getStringProperty("sofaTraceId");
			String rpcId = message
					.getStringProperty("sofaRpcId");
			String penetrateAttributes = message
					.getStringProperty("sofaPenAttrs");
			String sysPenAttrs = message.getStringProperty("sysPenAttrs");
			if (null != traceId && traceId.length() > 0 && null != rpcId && rpcId.length() > 0) {
				Map<String, String> ctxMap = new HashMap<String, String>();
				ctxMap.put("sofaTraceId", traceId);
				ctxMap.put("sofaRpcId", rpcId);
				ctxMap.put("sofaPenAttrs",
						penetrateAttributes);
				ctxMap.put("sysPenAttrs",
						sysPenAttrs);
				msgTracer.setLogContext(ctxMap);
			}

		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"Failed to fill the trace context, event [" + event + "]", e);
		}
	}

	public void receiveCheckMessage(Message message, MessageStatus status) {
		try {
			UniformEvent uEvent = toEvent(message, status);

			if (uEvent == null) {
				return;
			}

			if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
				MsgClientLoggerFactory.getRootLogger().info(
						"Received the transaction callback of the Message, txId ["
								+ uEvent.getTxId() + "]");
			}

			fillTraceContext(uEvent, message);

			// The context class loader is switched to the listener's and restored in finally, so
			// the broker thread gets its own loader back even when the listener throws.
			ClassLoader newClassLoader = adaptee.getClass().getClassLoader();
			ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
			UniformEventContext uContext = new UniformEventContext();
			try {
				Thread.currentThread().setContextClassLoader(newClassLoader);
				if (isShared) {
					// For example, a topic of ^inst$TRADE becomes TRADE.
					uEvent.setTopic(InstanceIdWrapper.unwrapInstanceId(uEvent.getTopic()));
				}
				adaptee.onUniformEventTxSynchronized(uEvent, uContext);
			} finally {
				Thread.currentThread().setContextClassLoader(oldClassLoader);
			}

			// The listener asks for rollback only through its context. Copying that request here
			// puts the rollback and its description on the broker's status.
			if (uContext.isRollbackOnly()) {
				status.setRollbackOnly();
				status.setReason(uContext.getContextDesc());
			}

			if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
				MsgClientLoggerFactory.getRootLogger().info(
						"The transaction callback id [" + uEvent.getTxId() + "], callback result ["
								+ uContext + "]");
			}

		} catch (Exception e) {
			String logTopic = message.getTopic();
			if (isShared) {
				logTopic = InstanceIdWrapper.unwrapInstanceId(logTopic);
			}

			String errorMsg = String.format(
					"Failed to process transaction callback in CheckMessageListenerAdapter"
							+ ", topic [%s] eventcode [%s]", logTopic, message.getMessageType());
			MsgClientLoggerFactory.getRootLogger().error(errorMsg, e);

			// Rethrown wrapped in a RuntimeException after logging. When shared, the logged topic
			// has its instance prefix removed.
			throw new RuntimeException(errorMsg, e);
		}
	}
}
