/*
 * Publishes UniformEvent objects through the notify client it extends, either singly, as a batch
 * of up to ten, with a boolean result, or in local-transaction mode. Every path first wraps the
 * topic with the instance id in shared mode. It then converts each event to a Message, filling in
 * metadata, an id and optional timeout properties. A tracer context is started, which also stamps
 * trace ids onto the message; the send runs, and success or failure is recorded on the same tracer
 * context. Single and local-transaction sends run through the interception catalog, which fires
 * data-collect commands before and after the send, while batch sends call the superclass directly.
 * Transactional sends need the check listener that init looks up or a setter installs.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.SystemUtil;
import com.alipay.ambush.api.AmbushFactory;
import com.alipay.ambush.catalog.MsgBrokerCatalog;
import com.alipay.ambush.chain.api.CodeWrapper;
import com.alipay.ambush.context.MsgBrokerContext;
import com.alipay.common.event.EventMetaData;
import com.alipay.common.event.EventRegistry;
import com.alipay.common.event.EventSendFacade;
import com.alipay.common.event.IllegalLengthException;
import com.alipay.common.event.ReflectionUtils;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventExcepion;
import com.alipay.common.event.UniformEventHelper;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.shared.InstanceIdWrapper;
import com.alipay.common.event.tbnotify.client.NotifyManagerBeanEx;
import com.alipay.common.event.tbnotify.client.UniformEventMessageConverter;
import com.alipay.common.lang.security.OperationContextHolder;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.tracer.MsgTracer;
import com.normerix.biz.common.util.UniqID;
import com.taobao.notify.message.BytesMessage;
import com.taobao.notify.message.Message;
import com.taobao.notify.message.PackagedMessage;
import com.taobao.notify.remotingclient.CheckMessageListener;
import com.taobao.notify.remotingclient.MessageStatus;
import com.taobao.notify.remotingclient.SendResult;
import com.taobao.notify.remotingservice.brokeraddress.AntVipConfig;
import com.taobao.notify.utils.UniqId;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;

public class EventSendFacadeTBNotifyImpl extends NotifyManagerBeanEx implements EventSendFacade, BeanFactoryAware {
	
    /**
     * Optional lookup of event metadata by event code; when null, preProcessEvent leaves event
     * name and type untouched.
     */
    private EventRegistry eventRegistry;	
    
    /**
     * Injected by Spring through setBeanFactory; used by init to find the check listener and by
     * concateGroupId to reach the bean class loader.
     */
    private BeanFactory beanFactory;
    
    /**
     * Unwrapped listener kept for the null check that every transactional send does before
     * converting; a transactional event sent while this is null fails with
     * IllegalArgumentException.
     */
    private CheckMessageListener checkMessageListener;	
    
    /**
     * When true, a failed single send rethrows its RuntimeException even for a non-transactional
     * event that did not ask for it.
     */
    private boolean throwSendException = false; 
    
    /**
     * Copied into both the interception context and the tracer context; setAppName also hands it
     * to the superclass.
     */
    private String appName;
    
    /**
     * Number of extra attempts after the first for single and batch sends, so the total is at most
     * tryTimes + 1; with the default 0 there is exactly one attempt.
     */
    private int tryTimes = 0;
    
    /**
     * Upper bound on the number of events in one packaged batch; batch sizes outside 1..BATCH_MAX
     * are rejected.
     */
    private static final int BATCH_MAX = 10; 
        
    /**
     * Finishes setup in a fixed order: the group id is fixed first, then the check listener is
     * resolved if none was injected, and only after that does the superclass initialise with both
     * in place.
     */
    @Override
    protected void init(boolean isOrder) {
    	// An explicitly configured group id wins; otherwise one is derived from the class loader
    	// or host name.
    	setGroupId(constructGroupId());
    	// A missing bean named uniformEventMessageCheckListener is not fatal: the RuntimeException
    	// from the lookup is only logged at info, and transactional sends will then be refused.
    	if (this.checkMessageListener == null) {
			try {
				this.checkMessageListener = (CheckMessageListener) this.beanFactory
						.getBean("uniformEventMessageCheckListener");
				// The listener found by name is registered with the superclass directly, so it
				// does not get the logging wrapper that the overridden setCheckMessageListener
				// installs.
				super.setCheckMessageListener(this.checkMessageListener);
			} catch (RuntimeException e) {
				if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
					MsgClientLoggerFactory.getRootLogger().info(
							"The checkMessageListener is not set, the name of Publisher is ["
									+ getName() + "]");
				}
			}
    	}
        super.init(isOrder);
    }
    
    /**
     * Returns the existing group id when it is non-empty, so repeated init calls or explicit
     * configuration keep the same value.
     */
    protected String constructGroupId() {
    	if( StringUtil.isNotEmpty(getGroupId()) ) {
    		return getGroupId();
    	}
    	
		return concateGroupId();
    }
    
    /**
     * Builds the group id as "P-" plus a business name read reflectively from the class loader. If
     * that reflection fails for any reason, it falls back to the host name up to its first '-'.
     */
    protected String concateGroupId() {
        String groupId = null;
        try {
            ClassLoader loader = null;
            // With a bean factory present, it must be a ConfigurableBeanFactory; a different type
            // makes the cast throw, which lands in the host-name fallback.
            if(null != beanFactory) {
                ConfigurableBeanFactory configurableBeanFactory = (ConfigurableBeanFactory) beanFactory;
                loader = configurableBeanFactory.getBeanClassLoader();
            } else {
                loader = ReflectionUtils.getPreviousClassLoader(EventSendFacadeTBNotifyImpl.class.getClassLoader());                
            }
            // Calls a no-argument getBusinessName declared on the loader's own class; a loader
            // without it throws NoSuchMethodException and the catch block takes over.
            Method method = loader.getClass().getDeclaredMethod( "getBusinessName", null );
            groupId = (String) method.invoke( loader, null );
        }catch(Exception e) {
            // Host-name fallback: for host "app-01" the index of '-' is 3, giving "app"; a host
            // with no '-' is used whole.
            String serverId = SystemUtil.getHostInfo().getName();
            int i = serverId.indexOf( '-' ); 
            if( i < 0 )
                i = serverId.length();
            groupId = serverId.substring( 0, i );   
        }
        // For example, a business name "trade" yields "P-trade", and the host "app-01" yields
        // "P-app".
        return "P-" + groupId;         
    }

    
    /**
     * Fills the principal and the three client PCID fields from the current
     * OperationContextHolder, but only where the event has none. It then hands over to the
     * single-event send with retries.
     */
    public void sendEvent(UniformEvent event) {
        if(null == event.getPrincipal()) {
        	  event.setPrincipal(OperationContextHolder.getPrincipal());
        }
        
        // Each PCID field is filled only when blank and when an environment exists, so values set
        // by the caller are never overwritten.
        if (StringUtil.isBlank(event.getClientPCIDMac()) && OperationContextHolder.getEnvironment() != null) {
            event.setClientPCIDMac(OperationContextHolder.getEnvironment()
                .getClientPCIDMac());
        }
        if (StringUtil.isBlank(event.getClientPCIDHwid()) && OperationContextHolder.getEnvironment() != null) {
            event.setClientPCIDHwid(OperationContextHolder.getEnvironment()
                .getClientPCIDHwid());
        }
        if (StringUtil.isBlank(event.getClientPCIDGuid()) && OperationContextHolder.getEnvironment() != null) {
            event.setClientPCIDGuid(OperationContextHolder.getEnvironment()
                 .getClientPCIDGuid());
        }
        sendEventWithoutAdditionalInfo( event );
    }
    
    /**
     * Sends a batch as one PackagedMessage. Size and consistency checks sit outside the try, so
     * their IllegalLengthException reaches the caller unwrapped, while failures during conversion
     * or sending are logged, traced as failed and wrapped in UniformEventExcepion.
     */
    protected void sendEventWithoutAdditionalInfo(List<UniformEvent> events) throws UniformEventExcepion  { 
		// Topics are wrapped before validation, so the same-topic check below compares wrapped
		// topics.
		if (isSharedMode()) {
			for (UniformEvent event : events) {
				event.setTopic(InstanceIdWrapper.wrapInstanceId(
						getInstanceId(), event.getTopic()));
			}
		}

		MsgTracer msgTracer = TracerFactory.getMsgTracer();
		SendResult result = null;
		
		// Valid sizes are 1 to 10; an empty list or 11 events goes to the else branch and throws
		// IllegalLengthException.
		if(events.size() > 0 && events.size() <= BATCH_MAX){
	    	 UniformEvent firstEvent = events.iterator().next();    
	    	 
	    	// Every event must share the first event's topic. An event whose event code differs is
	    	// accepted only if its ALLOW_EXTEND_BATCH property is exactly "true".
	    	for(UniformEvent event : events) {
	    		if( StringUtil.equals( firstEvent.getTopic(), event.getTopic()) == false)
	    			throw new IllegalLengthException("all the event in the eventList must be the same topic: " + firstEvent.getTopic() + " != " + event.getTopic());
	    		if( StringUtil.equals(firstEvent.getEventCode(), event.getEventCode()) == false ) {
	    			if(!StringUtil.equals(event.getProperty(UniformEvent.ALLOW_EXTEND_BATCH), "true")) {
	    				throw new IllegalLengthException("all the event in the eventList must be the same eventcode: " + firstEvent.getEventCode() + " != " + event.getEventCode());
	    			}
	    			// An accepted event with a different code skips the transactional comparison
	    			// below, so only events with the first event's code are checked for the same
	    			// transactional flag.
	    			continue;
	    		}
	    		if( firstEvent.isTransactional() != event.isTransactional() )
	    			throw new IllegalLengthException("all the event in the eventList must be the same Transactional: " + firstEvent.isTransactional() + " != " + event.isTransactional());
	    	}
	    	 
	    	final PackagedMessage message  = new PackagedMessage(); 
	    	
		 	try {		    			 		 			
				// The whole batch is treated as transactional or not according to the first event
				// alone.
				if (firstEvent.isTransactional() && this.checkMessageListener == null) {
					throw new IllegalArgumentException(
							"CheckMessageListener cannot be null when sending the transaction uniform event, ["
									+ firstEvent + "]");
				}
				for (UniformEvent event : events) {
					message.addMessage(convertToMessage(event));
				}
				if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
					MsgClientLoggerFactory.getRootLogger().debug("Send uniform event list, topic [" + firstEvent.getTopic()
									+ "] eventcode [" + firstEvent.getEventCode() + "] size [" + events.size() + "]");
				}

				// Joins all event ids with "|" for the tracer and stamps trace ids on each inner
				// message, so it must run after every event has been added to the package.
				this.handleTraceContextOnPublisherMessageSend(events, message);

				msgTracer.publisherSend();
								
				// The counter is incremented in finally, so an attempt that throws still counts.
				// The exception then leaves the loop at once, which means only a non-successful
				// SendResult triggers a retry.
				int i = 0;
				while(true) {
					try {
						if( i > 0 ) {
							MsgClientLoggerFactory.getRootLogger().warn( String.format("Retry to send the uniform event with the [%s] time, "  + 
								"topic [%s] eventcode [%s] size [%d]", i, firstEvent.getTopic(), firstEvent.getEventCode(), events.size()));	
						}
						
						// The batch bypasses the interception catalog and calls the superclass
						// send directly.
						result = firstEvent.isTransactional() ? super.sendMessageTx(message) : super.sendMessage(message);
					}finally {
						i ++;
					}
					
					// With tryTimes 2, attempts happen at i = 0, 1 and 2; after the third, i
					// becomes 3 > 2 and the loop stops even if the send still failed.
					if( i > this.tryTimes || result.isSuccess() ) {
						break;
					}
				}					
						
				// Converting a final failed result into a RuntimeException routes it through the
				// catch below, so logging, tracing and wrapping happen in one place.
				if (result.isSuccess() == false) {
					throw new RuntimeException(result.getErrorMessage(), result.getRuntimeException());
				}
				// The package's message id becomes the inner ids joined with "|", skipping
				// messages without an id; for ids A and B it becomes "A|B", and with none it is
				// left unset.
				StringBuilder messageIdBuilder = new StringBuilder();
				for(Message msg : message.getMessageList()){
					if(msg.getMessageId() != null){
						messageIdBuilder.append(msg.getMessageIdString()).append("|");
					}				
				}
				
				if(messageIdBuilder.length() > 0){
					message.setMessageIdString(messageIdBuilder.deleteCharAt(messageIdBuilder.length() - 1).toString());
				}

				this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_SUCCESS, result);
			} catch (RuntimeException e) {
				MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event, ["
						+ events + "]", e);

				// The result may still be null here if the failure came before or during the first
				// send; the tracer helper checks for null.
				this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_FAILED, result);
				throw new UniformEventExcepion(e);
			}
	        
		} else {
			// Reached for an empty list or for more than BATCH_MAX events.
			throw new IllegalLengthException("the size: " + events.size() +" should be in (0, " + BATCH_MAX + "]");
		}
	}
    
    /**
     * Sends one event with up to tryTimes retries, each attempt going through the interception
     * catalog. A failure is logged and traced, and is only rethrown in the cases listed at the
     * end.
     */
    protected void sendEventWithoutAdditionalInfo(UniformEvent event)  
    { 
        
        if (isSharedMode()) {
            event.setTopic( InstanceIdWrapper.wrapInstanceId(getInstanceId(), event.getTopic()) );
        }               
        
        MsgTracer msgTracer = TracerFactory.getMsgTracer();
        SendResult result = null;
        
        try {
        	if (event.isTransactional() && this.checkMessageListener == null) {
                throw new IllegalArgumentException("CheckMessageListener cannot be null when sending the transaction uniform event, [" + event + "]");
            }
        	final Message message = convertToMessage(event);
        	
            if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
                MsgClientLoggerFactory.getRootLogger().debug("Send an uniform event, topic [" + event.getTopic() + "] eventcode [" + event.getEventCode() + "]");
            }
            
            this.handleTraceContextOnPublisherMessageSend(event, message);       

            msgTracer.publisherSend();   

            int i = 0;
            while(true) {
				try {
					if (i > 0) {
						MsgClientLoggerFactory.getRootLogger().warn(String.format(
							"Retry to send the uniform event with the [%s] time, " + "topic [%s] eventcode [%s] eventId [%s]",
								i, event.getTopic(), event.getEventCode(), event.getId()));
					}
					// The anonymous CodeWrapper needs a final reference to the event in order to
					// choose between the transactional and plain send.
					final UniformEvent tmpEvent = event;
					CodeWrapper codeWrapper = new CodeWrapper() {

						public Object call() throws Exception {
							return tmpEvent.isTransactional() ? EventSendFacadeTBNotifyImpl.super
									.sendMessageTx(message)
									: EventSendFacadeTBNotifyImpl.super
											.sendMessage(message);
						}

						public void setMethodArguments(Object[] methodArguments) {
						}
					};
					// Each retry builds a new interception context, so before- and after-commands
					// run once per attempt.
					result = doAmbushIntercept(codeWrapper, event, message);
				} finally {
					i++;
				}
                
                // Same retry rule as the batch path: at most tryTimes + 1 attempts, stopping early
                // on success.
                if (i > this.tryTimes || result.isSuccess()) {
                    break;
                }
            }
            
            if (result.isSuccess() == false) {                                                       
                throw new RuntimeException(result.getErrorMessage(), result.getRuntimeException());
            }
            
            this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_SUCCESS, result);
        	
        } catch (RuntimeException e) {
            MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event, [" + event + "]", e);

            this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_FAILED, result);
            // The exception is rethrown for transactional events, when throwSendException is set,
            // when the event asks for it, or for an IllegalLengthException; in every other case
            // the failure is only logged and the call returns normally.
            if(event.isTransactional() || this.isThrowSendException() || event.isThrowExceptionOnFailed() || IllegalLengthException.class.isInstance(e) ){
                throw e;
            }
        } 
       
    }
    
    
    /**
     * Sends one event once, without retries, through the interception catalog. It reports the
     * outcome as a boolean instead of throwing: a failed result or a RuntimeException inside the
     * try both give false after logging and tracing.
     */
    protected boolean sendEventWithoutAdditionalInfoWithResult(UniformEvent event)  
    { 
        
        if (isSharedMode()) {
            event.setTopic( InstanceIdWrapper.wrapInstanceId(getInstanceId(), event.getTopic()) );
        }               
        
        MsgTracer msgTracer = TracerFactory.getMsgTracer();
        SendResult result = null;
        
        try {
        	if (event.isTransactional() && this.checkMessageListener == null) {
                throw new IllegalArgumentException("CheckMessageListener cannot be null when sending the transaction uniform event, [" + event + "]");
            }
        	final Message message = convertToMessage(event);
        	
            this.handleTraceContextOnPublisherMessageSend(event, message);       

            msgTracer.publisherSend();       
            final UniformEvent tmpEvent = event;
            CodeWrapper codeWrapper = new CodeWrapper() {
				
				@Override
				public Object call() throws Exception {
					return tmpEvent.isTransactional() ? EventSendFacadeTBNotifyImpl.super.sendMessageTx(message) 
							: EventSendFacadeTBNotifyImpl.super.sendMessage(message);
				}

				@Override
				public void setMethodArguments(Object[] methodArguments) { }
			};
			// Unlike sendEventWithoutAdditionalInfo, there is a single attempt here, whatever
			// tryTimes is set to.
			result = doAmbushIntercept(codeWrapper, event, message);
			
            // A failed result is traced as failed and logged with the result's own error message
            // and exception before returning false.
            if (result.isSuccess() == false) {       
                this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_FAILED, result);
                MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event, errorMsg [" + result.getErrorMessage() + "], event [" + event + "]" , result.getRuntimeException());                
                return false;
            }			
            
            this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_SUCCESS, result);
            return true;
        	
        } catch (RuntimeException e) {
            MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event, event [" + event + "]", e);

            this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_FAILED, result);
            return false;
        }         
    }
    
    /**
     * Copies four optional integer properties from the event onto the message and adds instance
     * and zone properties from the VIP config. A blank value is skipped, and a non-integer value
     * is logged as a warning and skipped, so a bad property never aborts the send.
     */
    private void setExtendMsgProps(Message message, UniformEvent event) {        
    	String valueStr = event.getProperty(UniformEvent.POST_TO_CLIENT_TIMEOUT);    	
    	// For example, POST_TO_CLIENT_TIMEOUT "3000" sets the post timeout to 3000, while "3s"
    	// throws NumberFormatException and only produces a warning.
    	if( StringUtil.isBlank(valueStr) == false ) {
    		 try {
    	    		message.setPostTimeout( Integer.parseInt(valueStr) );
    	    	}catch(NumberFormatException e) {
    	    		MsgClientLoggerFactory.getRootLogger().warn("Illegal format of property named [POST_TO_CLIENT_TIMEOUT], value [" + valueStr + "]", e);
    	    	}
    	}
    	
    	valueStr = event.getProperty(UniformEvent.SEND_TO_SERVER_TIMEOUT);
    	if( StringUtil.isBlank(valueStr) == false ) {
	    	try {
	    		message.setClientPostTimeout( Integer.parseInt(valueStr) );
	    	}catch(NumberFormatException e) {
	    		MsgClientLoggerFactory.getRootLogger().warn("Illegal format of property named [SEND_TO_SERVER_TIMEOUT], value [" + valueStr + "]", e);	    		
	    	}    
    	} 
    	
    	valueStr = event.getProperty(UniformEvent.TIME_TO_LIVE);
    	if( StringUtil.isBlank(valueStr) == false ) {
    		 try {
	    		message.setTimeToLive( Integer.parseInt(valueStr) );
	    	}catch(NumberFormatException e) {
	    		MsgClientLoggerFactory.getRootLogger().warn("Illegal format of property named [TIME_TO_LIVE], value [" + valueStr + "]", e);
	    	}
    	}   
    	
		valueStr = event.getProperty(UniformEvent.POST_DELAY_TIME);
		if (StringUtil.isBlank(valueStr) == false) {
			try {
				message.setPostDelayTime(Integer.parseInt(valueStr));
			} catch (NumberFormatException e) {
				MsgClientLoggerFactory.getRootLogger().warn("Illegal format of property named [POST_DELAY_TIME], value [" + valueStr + "]", e);
			}
		}
        
    	// Instance id and zone name come from the VIP config only when the config has a value and
    	// the event has not already set the same key itself.
    	AntVipConfig antVipConfig = getAntVipConfig();
        if (antVipConfig != null) {
            if (StringUtils.isNotBlank(antVipConfig.getInstanceId()) 
                    && StringUtils.isBlank(event.getProperty("^instanceId$"))) {
                message.setStringProperty("^instanceId$", antVipConfig.getInstanceId());
            }
            if (StringUtils.isNotBlank(antVipConfig.getZoneName())
                    && StringUtils.isBlank(event.getProperty("^zoneName$"))) {
                message.setStringProperty("^zoneName$", antVipConfig.getZoneName());
            }
            
        }
    }
    
    
    /**
     * Uses UniformEvent.DEFAULT_TOPIC as the topic.
     */
    public void sendEvent(Object eventPayload, String eventCode) {
        this.sendEvent(eventPayload, eventCode, UniformEvent.DEFAULT_TOPIC);
    }
    

    /**
     * Builds an event with a fresh id, host name and context fields, attaches the payload, then
     * goes through sendEvent, which only fills in values that are still blank.
     */
    public void sendEvent(Object eventPayload, String eventCode, String topic)
    {
        
    	UniformEvent event = constructEvent(eventCode, topic);
    	event.setEventPayload(eventPayload);
        this.sendEvent(event);
    }
    

    public UniformEvent constructEvent(String eventCode) {
        return this.constructEvent(eventCode, UniformEvent.DEFAULT_TOPIC);
    }
    
    
    public void setEventRegistry(EventRegistry eventRegistry) {
        this.eventRegistry = eventRegistry;
    }
       
    /**
     * Creates an event stamped with a new unique id, this host's name and the current time. When
     * an operation environment exists, its client PCID, session, IP, id and MAC values are copied
     * in; otherwise those fields stay unset.
     */
    public UniformEvent constructEvent(String eventCode, String topic) {
        UniformEvent event = new UniformEvent();
        event.setTopic(topic);
        event.setEventCode(eventCode);        
    	event.setId( UniqID.getInstance().getUniqIDHash() );
        event.setServerId(SystemUtil.getHostInfo().getName());
        if( OperationContextHolder.getEnvironment() != null ) {
        	event.setClientPCIDMac( OperationContextHolder.getEnvironment().getClientPCIDMac() );
        	event.setClientPCIDHwid( OperationContextHolder.getEnvironment().getClientPCIDHwid() );
        	event.setClientPCIDGuid( OperationContextHolder.getEnvironment().getClientPCIDGuid() );
        	event.setSessionId(OperationContextHolder.getEnvironment().getSessionId());
        	event.setClientIp(OperationContextHolder.getEnvironment().getClientIp());
        	event.setClientId(OperationContextHolder.getEnvironment().getClientId());
        	event.setClientMac(OperationContextHolder.getEnvironment().getClientMac());
        }
        event.setGmtOccur(new Date());        
        return event;
    }
    
    /**
     * Same as constructEvent but never reads the operation environment, so no client or session
     * fields are filled in.
     */
    protected UniformEvent constructEventWithoutAdditionalInfo(String eventCode, String topic) {
        UniformEvent event = new UniformEvent();
        event.setTopic(topic);
        event.setEventCode(eventCode);        
    	event.setId( UniqID.getInstance().getUniqIDHash() );
        event.setServerId(SystemUtil.getHostInfo().getName());
        event.setGmtOccur(new Date());
        return event;
    }


    /**
     * Keeps the raw listener for the transactional checks, and registers a wrapper with the
     * superclass that logs each callback's message id at info level before delegating.
     */
    @Override
    public void setCheckMessageListener(final CheckMessageListener checkMessageListener)
    {
        this.checkMessageListener = checkMessageListener;
        // Passing null clears the local field but leaves whatever listener the superclass already
        // holds.
        if (checkMessageListener != null) {
            super.setCheckMessageListener(new CheckMessageListener()
            {
                public void receiveCheckMessage(Message message, MessageStatus status)
                {
                    if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()){
                        MsgClientLoggerFactory.getRootLogger().info("Received a transactional callback of message, message id [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]");
                    }
                    
                    checkMessageListener.receiveCheckMessage(message, status);
                }
            });
        }
    }


    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }
    
    /**
     * Ensures the default topic is always published whenever at least one topic is configured, by
     * adding it to the caller's list in place. A null or empty list is passed on unchanged.
     */
    @Override
    public void setPublishTopics(List<String> publishTopics) {
    	if(publishTopics != null && publishTopics.size() > 0 && !publishTopics.contains(UniformEvent.DEFAULT_TOPIC)){
    		publishTopics.add(UniformEvent.DEFAULT_TOPIC);
    	}
    	super.setPublishTopics(publishTopics);
    }


	/**
	 * Sends one event in local-transaction mode: a single attempt, no check-listener requirement,
	 * a default post timeout, and local-transaction properties on the message. A failed result is
	 * only warned about, while a RuntimeException is logged, traced and rethrown.
	 */
	public void sendEventWithoutAdditionalInfoLocalTx(UniformEvent event) {

		if (isSharedMode()) {
			event.setTopic(InstanceIdWrapper.wrapInstanceId(getInstanceId(),
					event.getTopic()));
		}

		MsgTracer msgTracer = TracerFactory.getMsgTracer();
		SendResult result = null;

		try {
			final Message message = convertToMessage(event);
			
			// Runs after conversion, so a POST_TO_CLIENT_TIMEOUT taken from the event's properties
			// takes precedence over the default.
			this.setDefaultProperties(message);

			if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
				MsgClientLoggerFactory.getRootLogger().debug("Send an uniform event, topic [" + event.getTopic()
								+ "] eventcode [" + event.getEventCode() + "]");
			}
			
			// Set before the tracer step so the message carries the local-transaction flag and
			// datasource id when it is sent.
			setLocalTxProps(message, event);

			this.handleTraceContextOnPublisherMessageSend(event, message);

			msgTracer.publisherSend();

			// Always calls the local-transaction send, whatever the event's transactional flag
			// says.
			CodeWrapper codeWrapper = new CodeWrapper() {
				
				@Override
				public Object call() throws Exception {
					return EventSendFacadeTBNotifyImpl.super.sendMessageLocalTx(message);
				}

				@Override
				public void setMethodArguments(Object[] methodArguments) { }
			};
			result = doAmbushIntercept(codeWrapper, event, message);

			// A failed result does not throw here; it is traced as failed and logged at warn with
			// a RuntimeException built from the result.
			if (result.isSuccess() == false) {
				this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_FAILED, result);
				MsgClientLoggerFactory
						.getRootLogger()
						.warn("Failed to publish the uniform event in the local-transaction mode. The event has already stored and recovery automatically by the MsgBroker. event ["
								+ event + "]",
								new RuntimeException(result.getErrorMessage(), result.getRuntimeException()));
			} else {
				this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_SUCCESS, result);
			}

		} catch (RuntimeException e) {
			MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event, event [" + event
					+ "]", e);

			this.handleTraceContextOnPublisherReceive(MsgTracer.MSG_RESULT_FAILED, result);
			throw e;
		}
	}
    
    /**
     * A post timeout of zero or below is replaced with 10000; any positive value is kept.
     */
    private void setDefaultProperties(Message message) {
		if (message.getPostTimeout() <= 0) {
			message.setPostTimeout(10000);
		}
	}
    
    /**
     * Records on the message whether the event is in local-transaction mode and which local
     * datasource id it names, both read through UniformEventHelper.
     */
    private void setLocalTxProps(Message message, UniformEvent event) {
        message.setBooleanProperty("^localTxMode$", 
        		UniformEventHelper.isLocalTxMode(event));
        message.setStringProperty("^localDSId$",
        		UniformEventHelper.getLocalDatasourceId(event));
        
    }


	/**
	 * Local-transaction counterpart of sendEvent: fills the principal and blank PCID fields from
	 * the operation context, then delegates.
	 */
	public void sendEventLocalTx(UniformEvent event) {
		if (null == event.getPrincipal()) {
			event.setPrincipal(OperationContextHolder.getPrincipal());

		}
		
		if (StringUtil.isBlank(event.getClientPCIDMac()) && OperationContextHolder.getEnvironment() != null) {
			event.setClientPCIDMac(OperationContextHolder.getEnvironment()
					.getClientPCIDMac());
		}
		if (StringUtil.isBlank(event.getClientPCIDHwid()) && OperationContextHolder.getEnvironment() != null) {
			event.setClientPCIDHwid(OperationContextHolder.getEnvironment()
					.getClientPCIDHwid());
		}
		if (StringUtil.isBlank(event.getClientPCIDGuid()) && OperationContextHolder.getEnvironment() != null) {
			event.setClientPCIDGuid(OperationContextHolder.getEnvironment()
					.getClientPCIDGuid());
		}

		sendEventWithoutAdditionalInfoLocalTx(event);
	}
    
    
    /**
     * Order matters here. Metadata and id are filled in first so the converter sees them, and the
     * extended properties are applied to the message the converter returns.
     */
    private Message convertToMessage(UniformEvent event) {
    	preProcessEvent(event);
		Message message = UniformEventMessageConverter.instance().toMessage(
			event);
		setExtendMsgProps(message, event);
		
		return message;
    }
    
    /**
     * Looks up event name and type by event code when a registry is set and has an entry, and
     * assigns a fresh unique id only if the event's id is blank.
     */
    private void preProcessEvent(UniformEvent event) {
        if (null != event.getEventCode() && null != this.eventRegistry) {
            EventMetaData metaData = this.eventRegistry.getEventMetaData(event.getEventCode());
            if (null != metaData) {
                event.setEventName(metaData.getEventName());
                event.setEventType(metaData.getEventType());
            }
        }
        if (StringUtil.isBlank(event.getId())) {
            event.setId(UniqID.getInstance().getUniqIDHash());
        }
    }


	/**
	 * Runs the send wrapper inside the interception catalog, surrounded by the data-collect
	 * before- and after-commands. After-commands run in finally, so they also fire when the send
	 * throws.
	 */
	private SendResult doAmbushIntercept(CodeWrapper wrapper, UniformEvent event, Message message) {
		MsgBrokerContext context = constructMsgContext(event, message);
		this.handleMsgContextOnPublisherMessageSend(context);
		SendResult result = null;
		MsgBrokerCatalog interceptCatalog = AmbushFactory.getMsgBrokerInstance().getInterceptCatalog();
		try {
			// The catalog returns the wrapper's result, so this is the SendResult produced by the
			// superclass send.
			result = (SendResult) interceptCatalog.doIntercept(wrapper, context);
		} catch (Exception e) {
			// Runtime exceptions propagate to the caller's catch; a checked exception is only
			// logged, and the method then returns null.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				MsgClientLoggerFactory.getRootLogger().error("Error sending message", e);
			}
		} finally {
			this.handleMsgContextOnPublisherReceive(context);
		}
		return result;
	}




	/**
	 * Fills a data-collect context with topic, message type, app name, event, payload and
	 * properties. It also tags the send direction and copies trace and rpc ids when both are
	 * present. Any exception is logged and null is returned.
	 */
	private MsgBrokerContext constructMsgContext(UniformEvent event, Message message) {
		try {
			MsgBrokerCatalog catalog = AmbushFactory.getMsgBrokerInstance()
					.getDataCollectCatalog();
			MsgBrokerContext context = catalog.getMsgBrokerContext();
			context.setLogTime(System.currentTimeMillis());
			context.setTopic(message.getTopic());
			context.setMessageType(message.getMessageType());
			context.setAppName(this.appName);
			// Marks the context as coming from the send side, under the key "ambush_from".
			context.put("ambush_from", "send");
			context.put("msg_event", event);
			AbstractLogContext ctx = AbstractLogContext.get();
			if (ctx != null) {
				String traceId = ctx.getTraceId();
				String rpcId = ctx.getRpcId();
				// Trace ids are copied only as a pair; if either is blank, neither is set.
				if (StringUtil.isNotBlank(traceId)
						&& StringUtil.isNotBlank(rpcId)) {
					context.setTracerID(traceId);
					context.setRpcID(rpcId);
				}

			}
			if (event.getEventPayload() != null) {
				context.setEventPayload(event.getEventPayload());
			}
			context.setProperties(event.getProperties());
			return context;
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("Failed to construct the tracer context, event [" + event + "]", e);
		}
        return null;
	}
	
	/**
	 * Runs the data-collect before-process commands; any exception is logged and swallowed so the
	 * send still goes ahead.
	 */
	private void handleMsgContextOnPublisherMessageSend(MsgBrokerContext context) {
		try {
			MsgBrokerCatalog catalog = AmbushFactory.getMsgBrokerInstance()
					.getDataCollectCatalog();
			catalog.executeBeforProcessCommands(context);
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("ambush module failed before publish msg.", e);
		}
	}
	
	/**
	 * Runs the data-collect after-process commands; failures are logged and swallowed.
	 */
	private void handleMsgContextOnPublisherReceive( MsgBrokerContext context) {
		try {
			MsgBrokerCatalog catalog = AmbushFactory.getMsgBrokerInstance().getDataCollectCatalog();
			catalog.executeAfterProcessCommands(context);
		}catch(Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("ambush module failed after publish msg.", e);
	    }
	}

    /**
     * Starts a tracer message context and records topic, event code, group id, transactional flag,
     * local or remote type, event id and, for a BytesMessage, the body size. When trace and rpc
     * ids are available, it also writes them and the penetrating attributes onto the outgoing
     * message(s). Exceptions are logged only.
     */
    private void handleTraceContextOnPublisherMessageSend(String eventID, boolean isTransactional, boolean isLocalTxMode, Message message) {
        try {
        	MsgLogContext ctx = TracerFactory.getMsgTracer().startMsg();
            if( ctx != null ) {
                ctx.setCurrentApp(this.appName);
                
                String logTopic_tmp = message.getTopic();
                String logGroupId_tmp = this.getGroupId();
                // In shared mode the topic and group id carry the instance id, so it is stripped
                // for logging.
                if(this.isSharedMode()) {
    				logTopic_tmp = InstanceIdWrapper.unwrapInstanceId(logTopic_tmp);
    				logGroupId_tmp = InstanceIdWrapper.unwrapInstanceId(logGroupId_tmp);
                }                
                
                ctx.setTopic(logTopic_tmp);     
                ctx.setEventCode(message.getMessageType());
                ctx.setPubGroupId(logGroupId_tmp);
                ctx.setStatus(isTransactional);
                // "L" marks local-transaction mode and "R" everything else.
                ctx.setType( isLocalTxMode ? "L" : "R" );
                ctx.setEventId(eventID);
                
                // Size is recorded only for BytesMessage; a PackagedMessage that is not one
                // records no size.
                if( message instanceof BytesMessage ){
                    BytesMessage bytesMessage = (BytesMessage)message;
                    ctx.setMessageSize( bytesMessage.getBody().length );
                }
                String traceId = ctx.getTraceId();
                String rpcId = ctx.getRpcId();
                String penetrateAttributes = ctx.getSerializedPenetrateAttributes();
                String sysPenAttrs = ctx.getSerializedPenetrateSystemAttrs();
                // Trace properties are written only when both trace id and rpc id are non-blank.
                if (StringUtil.isNotBlank(traceId)
                        && StringUtil.isNotBlank(rpcId)) {
                	 // For a package, each inner message gets the trace properties, since those
                	 // are the units the broker stores.
                	 if(message instanceof PackagedMessage){
                		 for(Message pMessage : ((PackagedMessage)message).getMessageList()){
                           	pMessage.setStringProperty("sofaTraceId", traceId);
                          	pMessage.setStringProperty("sofaRpcId", rpcId);
                          	pMessage.setStringProperty("sofaPenAttrs",penetrateAttributes);
                          	pMessage.setStringProperty("sysPenAttrs",sysPenAttrs);
                        	}
                	 }else{
                		message.setStringProperty("sofaTraceId", traceId);
                		message.setStringProperty("sofaRpcId", rpcId);
                		message.setStringProperty("sofaPenAttrs",penetrateAttributes);
                		message.setStringProperty("sysPenAttrs",sysPenAttrs);
                	 }
                }
            }
        } catch (Exception e) {
            MsgClientLoggerFactory.getRootLogger().error("Failed to log Tracer component, event [" + eventID + "]", e);
        }
    }
    
    private void handleTraceContextOnPublisherMessageSend(UniformEvent event, Message message) {
        this.handleTraceContextOnPublisherMessageSend(event.getId(), event.isTransactional(), UniformEventHelper.isLocalTxMode(event), message);
    }

    /**
     * Precondition: a non-empty list, since it reads the first element and trims a trailing
     * separator; the batch path checks size before calling.
     */
    private void handleTraceContextOnPublisherMessageSend(List<UniformEvent> events, Message message) {
    	UniformEvent firstEvent = events.iterator().next(); 
    	StringBuilder eventIDBuilder = new StringBuilder();
    	for(UniformEvent event : events) {
    		eventIDBuilder.append(event.getId()).append("|");
    	}
    	
        // Ids are joined with "|" and the last separator is removed, so ids "a" and "b" give
        // "a|b"; transactional and local mode come from the first event.
        this.handleTraceContextOnPublisherMessageSend(eventIDBuilder.deleteCharAt(eventIDBuilder.length() - 1).toString(), 
        		firstEvent.isTransactional(), UniformEventHelper.isLocalTxMode(firstEvent), message);
    }    
    
    /**
     * Closes the tracer context with the given result key, recording the accepting host (or ""
     * when unknown) and the upper-cased message id when a result exists. It does nothing when no
     * tracer context is active.
     */
    private void handleTraceContextOnPublisherReceive(String key, SendResult result) {
    	try{
        	MsgLogContext ctx = TracerFactory.getMsgTracer().getLogContext();
        	if( result != null && ctx != null ) {
        		String remoteHost = result.getAcceptMessageHost();
        		ctx.setServerIp(remoteHost == null ? "" : remoteHost );
        	}
    		if( ctx != null ) {
    			if( result != null ) {
    				ctx.setMessageId( StringUtil.toUpperCase(result.getMessageId()) );	
    			}    			
				// Called even when the result is null, so failures before any send are still
				// recorded under the key.
				TracerFactory.getMsgTracer().publisherReceive(key);	
    		}	    	
    	}catch(Exception e) {
    		MsgClientLoggerFactory.getRootLogger().error("Failed to log Tracer component, result [" + result + "]", e);
    	}    	
    }

	public boolean isThrowSendException() {
		return throwSendException;
	}

	public void setThrowSendException(boolean throwSendException) {
		this.throwSendException = throwSendException;
	}

	public int getTryTimes() {
		return tryTimes;
	}

	/**
	 * A negative value behaves like 0, because the loop stops after the first attempt once the
	 * counter exceeds it.
	 */
	public void setTryTimes(int tryTimes) {
		this.tryTimes = tryTimes;
	}
	
	/**
	 * Stored locally for the tracer and interception contexts and also passed to the superclass.
	 */
	public void setAppName(String appName) {
        this.appName = appName;
        super.setAppName(appName);
	}

}
