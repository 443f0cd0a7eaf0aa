/*
 * Bridges asynchronous broker delivery to a uniform event listener. preReceive converts the
 * message once, adds the delivery count and caches the event in the MessageStatus context. When
 * asked, it also stores an event id from an optional generator named on the listener's ZoneRoute
 * annotation. receiveMessage reuses the cached event, or converts again if none is cached. It
 * fills the tracer context, runs the listener under its own class loader through the ambush
 * before, intercept and after chain, records success or failure with the tracer, and copies any
 * rollback onto the status.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.SystemUtil;
import com.alipay.ambush.api.AmbushFactory;
import com.alipay.ambush.catalog.MsgBrokerCatalog;
import com.alipay.ambush.chain.api.CodeWrapper;
import com.alipay.ambush.context.MsgBrokerContext;
import com.alipay.common.event.EidGenerator;
import com.alipay.common.event.ReflectionUtils;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventMessageListener;
import com.alipay.common.event.UniformEventMessageListnerAdapter;
import com.alipay.common.event.ZoneRoute;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.shared.InstanceIdWrapper;
import com.alipay.common.event.tbnotify.client.UniformEventMessageConverter;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.tracer.MsgTracer;
import com.alipay.common.tracer.util.TracerUtils;
import com.taobao.notify.message.BytesMessage;
import com.taobao.notify.message.Message;
import com.taobao.notify.remotingclient.MessageListenerAsync;
import com.taobao.notify.remotingclient.MessageStatus;
import com.taobao.notify.utils.UniqId;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;

/**
 * Adapt uniform event to tb notify message listener
 * 
 * 
 */
public class MessageListenerAdapter implements MessageListenerAsync {

	/** Source message listener */
	private final UniformEventMessageListener adaptee;
	/**
	 * Built once in the constructor from the listener's ZoneRoute annotation. It is null when no
	 * generator is named, in which case parseEid yields null.
	 */
	private final EidGenerator eidGenerator;
	private String groupId;
	private String appName;
	/**
	 * When true, topics and group ids carry an instance-id prefix that is stripped before the
	 * listener, the tracer or the error log sees them.
	 */
	private boolean isShared;

	/**
	 * Leaves appName null, so the ambush context gets no app name and the tracer is given null.
	 * getGenerator runs last because it reads adaptee.
	 */
	MessageListenerAdapter(UniformEventMessageListener uniformEventMessageListener, String groupId) {
		this.adaptee = uniformEventMessageListener;
		this.groupId = groupId;
		this.eidGenerator = getGenerator();
	}

	MessageListenerAdapter(UniformEventMessageListener uniformEventMessageListener, String groupId,
			String appName) {
		this.adaptee = uniformEventMessageListener;
		this.groupId = groupId;
		this.appName = appName;
		this.eidGenerator = getGenerator();
	}

	/**
	 * Throws IllegalArgumentException if the ZoneRoute generator class cannot be loaded or
	 * instantiated.
	 */
	public MessageListenerAdapter(UniformEventMessageListener uniformEventMessageListener,
			String groupId, String appName, boolean isShared) {
		this(uniformEventMessageListener, groupId, appName);
		this.isShared = isShared;
	}

	/**
	 * 收数据之前 处理MsgBrokerContext对象
	 */
	private void handleMsgContextBeforeOnSubscriberReceive(MsgBrokerContext context) {
		// Errors from the data-collect catalog are logged and swallowed, so this step cannot stop
		// consumption.
		try {
			MsgBrokerCatalog catalog = AmbushFactory.getMsgBrokerInstance()
					.getDataCollectCatalog();
			catalog.executeBeforProcessCommands(context);
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"ambush module failed before receive subscriber msg.", e);
		}

	}

	/**
	 * 处理完一个消息 用于处理一些扫尾工作
	 */
	private void handleMsgContextAfterOnSubscriberReceive(MsgBrokerContext context) {
		try {
			MsgBrokerCatalog catalog = AmbushFactory.getMsgBrokerInstance()
					.getDataCollectCatalog();
			catalog.executeAfterProcessCommands(context);
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"ambush module failed after receive subscriber msg.", e);
		}
	}

	/**
	 * Fills the catalog's context with the topic, the event code, the event itself and the app
	 * name. It adds trace and rpc ids from the current log context when both are non-blank, then
	 * the payload and the properties. Any failure is logged and null is returned, and the before,
	 * intercept and after steps then receive that null.
	 */
	private MsgBrokerContext constructMsgContext(UniformEvent event, Message message) {
		try {
			MsgBrokerCatalog catalog = AmbushFactory.getMsgBrokerInstance()
					.getDataCollectCatalog();
			MsgBrokerContext context = catalog.getMsgBrokerContext();
			context.setLogTime(System.currentTimeMillis());
			context.setTopic(message.getTopic());
			context.setMessageType(message.getMessageType());
			context.put("ambush_from", "receive");
			context.put("msg_event", event);
			
			if (StringUtil.isNotBlank(appName)) {
			    context.setAppName(appName);
			}
			AbstractLogContext ctx = AbstractLogContext.get();
			if(ctx != null) {
			    String traceId = ctx.getTraceId();
			    String rpcId = ctx.getRpcId();
			    if (StringUtil.isNotBlank(traceId) && StringUtil.isNotBlank(rpcId)) {
			        context.setTracerID(traceId);
			        context.setRpcID(rpcId);
			    }
			}
			if(event.getEventPayload() != null)  {
			    context.setEventPayload(event.getEventPayload());
			}
			context.setProperties(event.getProperties());
			return context;
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("contruct msgbroker context failed", e);
		}
		return null;
	}

	/**
	 * Runs the before commands, then the intercept catalog around the wrapped listener call, and
	 * the after commands in finally. Exceptions from the listener propagate to receiveMessage.
	 */
	private void doAmbushIntercept(CodeWrapper wrapper, UniformEvent event, Message message)
			throws Exception {
		MsgBrokerContext msgBrokerContext = constructMsgContext(event, message);
		// 先处理before
		handleMsgContextBeforeOnSubscriberReceive(msgBrokerContext);
		MsgBrokerCatalog interceptCatalog = AmbushFactory.getMsgBrokerInstance()
				.getInterceptCatalog();
		try {
			interceptCatalog.doIntercept(wrapper, msgBrokerContext);
		} finally {
			// 执行完后
			handleMsgContextAfterOnSubscriberReceive(msgBrokerContext);
		}
	}

	public void receiveMessage(Message message, MessageStatus status) {
		try {
			// Uses the event that preReceive cached. Only when it is absent is the message
			// converted here, and a failed conversion has already marked the status rollback-only.
			UniformEvent uEvent = (UniformEvent) status.getContext("^event_context$");
			if (uEvent == null && (uEvent = toEvent(message, status)) == null) {
				return;
			}

			UniformEventContext uContext = new UniformEventContext();
			// Set only when the listener path throws, so the finally block can tell a thrown
			// failure from a normal return.
			RuntimeException t = null;
			ClassLoader newClassLoader = getAdapteeClassLoader(adaptee);
			ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
			MsgTracer msgTracer = TracerFactory.getMsgTracer();
			handleTraceContextOnSubscriberReceive(uEvent, message);
			msgTracer.subscriberReceive();
			try {
				Thread.currentThread().setContextClassLoader(newClassLoader);
				final UniformEvent finalUEvent = uEvent;
				if (isShared) {
					// Changes the cached event's own topic, so the listener sees the plain topic.
					// For example, ^inst$TRADE becomes TRADE.
					finalUEvent.setTopic(InstanceIdWrapper.unwrapInstanceId(finalUEvent.getTopic()));
				}
				// Wraps the listener call so that the ambush intercept catalog can run it.
				// setMethodArguments is ignored.
				CodeWrapper wrapper = new CodeWrapper() {
					public Object call() throws Exception {
						adaptee.onUniformEvent(finalUEvent, uContext);
						return null;
					}

					public void setMethodArguments(Object[] arguments) {

					}
				};
				doAmbushIntercept(wrapper, uEvent, message);
			} catch (Exception e) {
				throw t = new RuntimeException(e);
			} finally {
				Thread.currentThread().setContextClassLoader(oldClassLoader);

				// Success is reported only when nothing was thrown and neither the status, for
				// example after a failed conversion, nor the listener's context asked for
				// rollback.
				if (t == null && status.isRollbackOnly() == false && uContext.isRollbackOnly() == false) {
					msgTracer.subscriberMsgProcessed(MsgTracer.MSG_RESULT_SUCCESS);
				} else {
					msgTracer.subscriberMsgProcessed(MsgTracer.MSG_RESULT_FAILED);
				}
			}

			// A rollback the listener requests through its context is copied onto the broker
			// status together with its description.
			if (uContext.isRollbackOnly()) {
				status.setRollbackOnly();
				status.setReason(uContext.getContextDesc());
			}

			if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
				MsgClientLoggerFactory.getRootLogger().debug(
						"event [" + uEvent + "] consume result [" + uContext + "]");
			}

		} catch (Exception e) {
			String logTopic = message.getTopic();
			if (isShared) {
				logTopic = InstanceIdWrapper.unwrapInstanceId(logTopic);
			}

			MsgClientLoggerFactory.getRootLogger().error(
					"Failed to consume the uniform event in MessageListenerAdapter" + ", groupId ["
							+ groupId + "] topic [" + logTopic + "] eventcode ["
							+ message.getMessageType() + "]", e);
			// Every failure, including one from the listener, is logged with the group, the
			// unwrapped topic and the event code, and then rethrown unchecked.
			throw new RuntimeException(e);

		}
	}

	public void postReceive(Message message, MessageStatus status, boolean isRetry) {
        // nothing to be done for now
	}

	/**
	 * Returns null when no generator is configured. A blank generated id raises
	 * IllegalArgumentException, which propagates out of preReceive.
	 */
	public String parseEid(UniformEvent event) {
		String eid = null;
		if (eidGenerator != null) {
			eid = eidGenerator.generateEid(event);
			if (StringUtil.isBlank(eid)) {
				MsgClientLoggerFactory.getRootLogger().error("generate eid failed, eid: " + eid);
				throw new IllegalArgumentException("generate eid failed");
			}
		}
		return eid;
	}

	/**
	 * Looks through a UniformEventMessageListnerAdapter to the listener it holds, and through a
	 * Spring AOP proxy to its target class, to find onUniformEvent(UniformEvent,
	 * UniformEventContext). If that method carries a ZoneRoute with a non-blank eidGenerator, the
	 * trimmed class name is loaded with the listener's class loader and created through its no-arg
	 * constructor. A load or creation failure throws IllegalArgumentException, while a failed
	 * method lookup is only logged and gives null.
	 */
	private EidGenerator getGenerator() {
		UniformEventMessageListener listener = adaptee;
		if (adaptee instanceof UniformEventMessageListnerAdapter) {
			listener = ((UniformEventMessageListnerAdapter) adaptee)
					.getUniformEventMessageListener();
		}
		ZoneRoute zoneRoute = null;
		Method method = null;
		try {
			method = ReflectionUtils
					.findMethod(AopUtils.isAopProxy(listener) ? AopProxyUtils
							.ultimateTargetClass(listener)
							: listener.getClass(), "onUniformEvent",
							UniformEvent.class, UniformEventContext.class);
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("reflects method onUniformEvent failed", e);
			method = null;
		}
		if (method != null && method.isAnnotationPresent(ZoneRoute.class)) {
			zoneRoute = method.getAnnotation(ZoneRoute.class);
			if (StringUtil.isNotBlank(zoneRoute.eidGenerator())) {
				try {
					String eidGeneratorPlain = zoneRoute.eidGenerator().trim();
					ClassLoader classLoader = getAdapteeClassLoader(adaptee);
					Class<?> eidGeneratorDefinition = Class.forName(eidGeneratorPlain, true,
							classLoader);
					return (EidGenerator) eidGeneratorDefinition.newInstance();
				} catch (Exception e) {
					MsgClientLoggerFactory.getRootLogger().error("get EidGenerator failed ", e);
					throw new IllegalArgumentException("get eid generator: "
							+ zoneRoute.eidGenerator() + " failed");
				}
			}
		}
		return null;
	}

	/**
	 * Converts once and stores the event under ^event_context$ for receiveMessage. The event id is
	 * computed and stored under ^eid_context$ only when the status context holds Boolean true
	 * under ^need_eid_context$. Returns null when conversion fails.
	 */
	public Object preReceive(Message message, MessageStatus status) {
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug(
					"Received message [" + message.getClass().getSimpleName() + "]"
							+ " msgId ["
							+ UniqId.getInstance().bytes2string(message.getMessageId()) + "]");
		}
		UniformEvent event = toEvent(message, status);
		if (event != null) {
			if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
				MsgClientLoggerFactory.getRootLogger().debug(
						"Received the uniform event [" + event + "]");
			}
			setExtendedProperties(event, message);
			status.setContext("^event_context$", event);
			Boolean needEid = (Boolean) status.getContext("^need_eid_context$");
			if (needEid != null && needEid) {
				String eid = parseEid(event);
				if (eid != null) {
					status.setContext("^eid_context$", eid);
				}
			}
		}
		return event;
	}

	/**
	 * Uses the unwrapped listener's class loader. A null result marks the status rollback-only,
	 * with a reason naming the message id.
	 */
	private UniformEvent toEvent(Message message, MessageStatus status) {
		UniformEvent event = UniformEventMessageConverter.instance().fromMessage(message,
				getAdapteeClassLoader(adaptee));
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
	 * For a UniformEventMessageListnerAdapter the inner listener's loader is returned, so its own
	 * classes are found rather than the wrapper's.
	 */
	private ClassLoader getAdapteeClassLoader(UniformEventMessageListener adaptee) {
		if (adaptee instanceof UniformEventMessageListnerAdapter) {
			return ((UniformEventMessageListnerAdapter) adaptee).getUniformEventMessageListener()
					.getClass().getClassLoader();
		}
		return adaptee.getClass().getClassLoader();
	}

	private void handleTraceContextOnSubscriberReceive(UniformEvent event, Message message) {
		try {
			MsgTracer msgTracer = TracerFactory.getMsgTracer();

			String traceId = message
					.getStringProperty("sofaTraceId");
			String rpcId = message
					.getStringProperty("sofaRpcId");
			String penetrateAttributes = message
					.getStringProperty("sofaPenAttrs");
			String sysPenAttrs = message.getStringProperty("sysPenAttrs");
			// The incoming trace context is applied only when both trace id and rpc id are
			// non-empty strings.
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

			// The returned receive context is then enriched. The host name is appended to the rpc
			// id, the message id is rendered upper-case, and the topic and group id are unwrapped
			// when shared.
			MsgLogContext ctx = msgTracer.subscriberReceive();
			if (ctx != null) {
				ctx.setCurrentApp(appName);
				ctx.setRpcId(TracerUtils.appendHostToRpcId(ctx.getRpcId(), SystemUtil.getHostInfo()
						.getName()));
				ctx.setMessageId(StringUtil.toUpperCase(UniqId.getInstance().bytes2string(
						message.getMessageId())));

				String logTopic = message.getTopic();
				String logSubGroupId = groupId;
				if (isShared) {
					logTopic = InstanceIdWrapper.unwrapInstanceId(logTopic);
					logSubGroupId = InstanceIdWrapper.unwrapInstanceId(logSubGroupId);
				}

				ctx.setTopic(logTopic);
				ctx.setEventCode(message.getMessageType());
				ctx.setSubGroupId(logSubGroupId);
				ctx.setServerTag(message
						.getStringProperty("^serverTag$"));
				ctx.setDeliveryCount(message.getDeliverCount());
				ctx.setEventId(event.getId());
				if (message instanceof BytesMessage) {
					ctx.setMessageSize(((BytesMessage) message).getBody().length);
				}
			}
		} catch (Exception e) {
			// Tracing errors are logged and swallowed, so they do not fail the delivery.
			MsgClientLoggerFactory.getRootLogger().error("Failed to handle Tracer context.", e);
		}
	}

	private void setExtendedProperties(UniformEvent event, Message message) {
		if (event == null) {
			return;
		}
		// Stores the delivery count as a string property; for example, a count of 3 gives the
		// value "3".
		event.setProperty(UniformEvent.PROPS_DELIVERY_COUNT, message.getDeliverCount()
				+ "");
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
