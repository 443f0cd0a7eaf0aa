/*
 * Answers the message server's transaction check-back: the message is converted back into a
 * UniformEvent, the listener bean named in the event is looked up in the Spring bean factory, and
 * that listener decides whether the message status is marked for rollback. The bean factory
 * arrives through setBeanFactory and must be set before any check message comes in, because the
 * conversion step reads its class loader. When the listener asks for rollback or a lookup step
 * fails, the status gets both a rollback flag and a reason. In every other case the status is left
 * as the server passed it.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.UniformEventTxSynMessageListener;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.client.UniformEventMessageConverter;
import com.taobao.notify.message.Message;
import com.taobao.notify.remotingclient.CheckMessageListener;
import com.taobao.notify.remotingclient.MessageStatus;
import com.taobao.notify.utils.UniqId;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;

/**
 * {@link CheckMessageListener}接口实现，事务回查时调用消息中指定的
 * {@link UniformEventTxSynMessageListener}来决定消息的事务状态。
 * 
 * @see UniformEventTxSynMessageListener
 * @see MessageStatus
 */
public class UniformEventMessageCheckListener implements CheckMessageListener,
                                             BeanFactoryAware {
    /**
     * Held as ConfigurableBeanFactory so its bean class loader can be handed to message
     * deserialization.
     */
    private ConfigurableBeanFactory beanFactory;

    /**
     * {@inheritDoc}
     */
    public void receiveCheckMessage(Message message, MessageStatus status) {
        // 消息正常解析
        UniformEvent uEvent = UniformEventMessageConverter.instance().fromMessage(message,
            beanFactory.getBeanClassLoader());
        
        // 消息异常返回
        if (uEvent == null) {
            // Thrown outside the try below, so a message that cannot be converted propagates to
            // the caller instead of becoming a rollback.
            String errorMsg = "Result is null when deserializing the Message to UniformEvent. Mesagesg id [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]";
            
            // 解析失败时抛出异常
            throw new IllegalArgumentException(errorMsg);
        }

        try {
            /*
             * 获取UniformEventTxSynMessageListener
             */
            String checkListenerName = uEvent.getEventTxSynListener();

            // A null or empty listener name is answered with a rollback rather than an exception.
            if (StringUtil.isEmpty(checkListenerName)) {
                String warnMsg = "CheckMessageListener is required, msgId [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]";
                
                // 监听器未配置，回滚消息，并打印警告信息
                MsgClientLoggerFactory.getRootLogger().warn(warnMsg);

                rollback(status, warnMsg);
                return;
            }
            
            // Any exception thrown inside this outer try, including this one, is caught at the
            // bottom and turned into a rollback.
            if (beanFactory == null) {
                throw new IllegalArgumentException("missing argument beanFactory or beanFactory " +
                		                           "has been failed to initialized");
            }
            // A missing bean, or a bean of another type failing the cast, lands in the outer catch
            // and rolls the message back.
            UniformEventTxSynMessageListener checkListener = (UniformEventTxSynMessageListener) beanFactory
                .getBean(checkListenerName);

            /*
             * 调用监听器的处理事务回调方法
             */
            try {
            	// A new context per check, so a rollback mark from one check cannot carry over to
            	// the next.
            	UniformEventContext uContext = new UniformEventContext();
                checkListener.onUniformEventTxSynchronized(uEvent, uContext);
                // The listener signals rollback only by marking the context, and the reason is
                // taken from the context description.
                if (uContext.isRollbackOnly()) {
                	status.setRollbackOnly();
                	status.setReason(uContext.getContextDesc());
                }
            } catch (RuntimeException e) {
                // 监听器执行时抛出RuntimeException，消息状态保持不变，只打印错误日志
                MsgClientLoggerFactory.getRootLogger().error("Caught a internal exception when Subscriber processes the transaction callback and keep the status the event unchanged, msgId [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]", e);
            }
        } catch (Exception e) {
            // 当发生各种异常情况，告知消息服务器回滚当前消息，并打印错误日志
            MsgClientLoggerFactory.getRootLogger().error("Caught an exception when processing the transaction callback and rollback the event. msgId [" + UniqId.getInstance().bytes2string(message.getMessageId()) + "]", e);
            // The reason appends e.getMessage(), which reads "null" when the exception has no
            // message.
            rollback(status, "Caught an exception when processing the transaction callback." + e.getMessage());
        }
    }
    
    /**
     * 告知消息服务器回滚当前消息
     */
    private void rollback(MessageStatus status, String msg) {
    	// Flag and reason are always set together so the server receives an explanation with every
    	// rollback.
    	status.setRollbackOnly();
    	status.setReason(msg);
    }

    /**
     * {@inheritDoc}
     */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // A factory that is not a ConfigurableBeanFactory fails here with ClassCastException.
        this.beanFactory = (ConfigurableBeanFactory) beanFactory;
    }
}
