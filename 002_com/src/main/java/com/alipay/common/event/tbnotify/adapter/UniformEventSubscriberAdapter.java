/*
 * Receives messages through the notify client inherited from NotifyManagerBeanEx and hands them to
 * the user's UniformEvent listener. setUniformEventListener wraps the listener in a
 * UniformEventMessageListnerAdapter, and init wraps that again in a MessageListenerAdapter before
 * the superclass initializes, so listener, appName and groupId must be set before init.
 * Subscriptions arrive either as topic/tag maps or as Binding objects, both converted by
 * UniformEventSubscriberAdapterHelper, which adds a suffix to every topic when slave is true.
 * setBindingMeta only fills the inherited bindingList, while addBindingMeta, resetBindingMeta and
 * resetAllMeta also pass bindings on to the inherited subscribe calls.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.UniformEventMessageListener;
import com.alipay.common.event.UniformEventMessageListnerAdapter;
import com.alipay.common.event.UniformEventSubscriber;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.shared.InstanceIdWrapper;
import com.alipay.common.event.tbnotify.client.NotifyManagerBeanEx;
import com.alipay.common.event.tbnotify.client.subscription.Binding;
import com.taobao.hsf.notify.client.SubscriptMsgDetailInfo;
import com.taobao.notify.client.exception.NotifyClientCreateConnectionException;

import java.util.List;
import java.util.Map;

/**
 * {@link UniformEventSubscriber}的实现类，多层的继承中间件的Subscriber，Facade层实现。
 * 根据不同的订阅消息类型{@link Binding}获取从消息服务器获取订阅的消息，
 * 在框架层面会把这些消息转化为UniformEvent，通过调用用户的监听器做进一步处理。
 * 
 * @see UniformEventSubscriber
 * @see NotifyManagerBeanEx
 */
public class UniformEventSubscriberAdapter extends NotifyManagerBeanEx implements UniformEventSubscriber {
    /** 是否为从集群，默认不是 */
    private boolean                            slave = false;
    
    /** 应用名 */
    private String                             appName;
    
    /** 消息订阅监听器 */
    private UniformEventMessageListnerAdapter  uniformEventListenerAdapter;

    /**
     * 初始化Subscriber，将用户的监听器包装为中间件的监听器实例，
     * 未设置名称时使用默认名称和描述
     */
    @Override
    protected void init(boolean connect) {
        // Checked first, so a subscriber without a listener fails init before the superclass is
        // touched.
        if (this.uniformEventListenerAdapter == null) {
            MsgClientLoggerFactory.getRootLogger().error("uniformEventListener is null, should set uniformEventListener");
            throw new IllegalArgumentException("uniformEventListener is null, should set uniformEventListener");
        }
        
        // The app name goes into the adapter now, so setAppName must already have been called or
        // null is passed.
        this.uniformEventListenerAdapter.setCurrentApp(this.appName);
        // groupId and shared mode are read at this point and later changes do not reach the
        // wrapper.
        super.setMessageListener(new MessageListenerAdapter(this.uniformEventListenerAdapter, getGroupId(), this.appName, isSharedMode()));
        
        // The default name and description are applied only when no name has been configured.
        if (StringUtil.isEmpty(super.getName())) {
            super.setName("UniformEventSubscriberAdapter");
            super.setDescription("UniformEventSubscriberAdapter, adapter for UniformEvent subscription.");
        }
        
        super.init(connect);
        
        MsgClientLoggerFactory.getRootLogger().warn("Initialize the Subscriber of MsgBroker success, the groupId is [" + getGroupId() + "]");
    }

    /**
     * {@inheritDoc}
     */
    public void setUniformEventListener(UniformEventMessageListener uEventMessageListener) {
        // An adapter is used as is; any other listener is wrapped in a new adapter, replacing
        // whatever was set before.
        if (uEventMessageListener instanceof UniformEventMessageListnerAdapter) {
            this.uniformEventListenerAdapter = (UniformEventMessageListnerAdapter) uEventMessageListener;
        } else {
            this.uniformEventListenerAdapter = new UniformEventMessageListnerAdapter();
            this.uniformEventListenerAdapter.setUniformEventMessageListener(uEventMessageListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setSubscribeMeta(Map<String, Map<String, ?>> subscribeMeta) {
        // The assert only runs with assertions enabled; otherwise a null map fails inside
        // convertSubInfo.
        assert (subscribeMeta != null);
        
        // slave is read now, so a later setSlave does not change topics already converted.
        super.setSubscribeMessages(UniformEventSubscriberAdapterHelper.convertSubInfo(subscribeMeta, slave));
    }

    /**
     * {@inheritDoc}
     */
    public void setBindingMeta(List<Binding> bindingMeta) {
        assert (bindingMeta != null);
        
        for (Binding binding : bindingMeta) {
            if (isSharedMode()) {
                // In shared mode the caller's Binding objects are changed in place, with topic and
                // group replaced by instance-wrapped values before parsing.
                binding.setTopic(InstanceIdWrapper.wrapInstanceId(getInstanceId(), binding.getTopic()));
                binding.setGroup(InstanceIdWrapper.wrapInstanceId(getInstanceId(), binding.getGroup()));
            }
            
            // 解析binding订阅信息
            com.taobao.notify.subscription.Binding bind = UniformEventSubscriberAdapterHelper.parseBinding(binding, 
                                                                                                           this.slave);
            // Unsupported binding types come back null and are skipped; the list is not cleared
            // here, so repeated calls append.
            if (bind != null) {
                // 添加订阅binding消息
                this.bindingList.add(bind);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addSubscribeMeta(String topic, String eventCode, Object subInfo) {
        // subInfo must be the hsf SubscriptMsgDetailInfo type, otherwise the cast throws
        // ClassCastException.
        SubscriptMsgDetailInfo fromSubInfo = (SubscriptMsgDetailInfo) subInfo;
        // Only the topic is mapped for slave mode; eventCode is passed untrimmed.
        super.subscribeMessage(UniformEventSubscriberAdapterHelper.getMappedTopic(topic, this.slave), 
                               eventCode, 
                               fromSubInfo.isPersistence(),
                               fromSubInfo.getWaterMark());
    }

    /**
     * {@inheritDoc}
     */
    public void addBindingMeta(Binding bindingMeta) {
        // Unlike setBindingMeta, no shared-mode instance wrapping is applied here.
        com.taobao.notify.subscription.Binding bind = UniformEventSubscriberAdapterHelper.parseBinding(bindingMeta, 
                                                                                                       this.slave);
        if (bind != null) {
            this.bindingList.add(bind);
            
            // The binding is recorded first and then subscribed at once.
            try {
                super.subscribe(bind);
            } catch (RuntimeException e) {
                // Only a connection exception whose cause is an IllegalStateException with the
                // ConfigServer phrase found past the message's first character is logged and
                // swallowed; every other exception is rethrown.
                if (e instanceof NotifyClientCreateConnectionException &&
                    e.getCause() != null && e.getCause() instanceof IllegalStateException) {
                    String msg = e.getCause().getMessage();
                    
                    // 连接ConfigServer失败时只记录错误日志，不抛出异常
                    if (msg != null && msg.indexOf("Connect the ConfigServer ") > 0) {
                        MsgClientLoggerFactory.getRootLogger().error("Failed to initialize the Subscriber, groupId [" + getGroupId() + "] msg [" + msg + "]");
                        
                        // Clearing e marks the exception as handled so it is not rethrown below.
                        e = null;
                    }
                }
                
                if (e != null) {
                    throw e;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void resetSubscribeMeta(Map<String, Map<String, ?>> subscriptInfoMeta) {
        assert (subscriptInfoMeta != null);
        
        // Converted with the current slave flag and passed to the superclass in one call.
        super.subscribeMessages(UniformEventSubscriberAdapterHelper.convertSubInfo(subscriptInfoMeta, slave));
    }

    /**
     * {@inheritDoc}
     */
    public void resetBindingMeta(List<Binding> bindingMetas) {
        // Clearing first drops old bindings, then the whole rebuilt list is subscribed in one
        // call.
        this.bindingList.clear();
        
        setBindingMeta(bindingMetas);
        
        super.subscribe(this.bindingList);
    }

    /**
     * {@inheritDoc}
     */
    public void resetAllMeta(Map<String, Map<String, ?>> subscriptInfoMeta, List<Binding> bindingMetas) {
        this.bindingList.clear();
        
        // A null binding list is allowed and yields an empty one, but subscriptInfoMeta must not
        // be null because convertSubInfo iterates it.
        if (bindingMetas != null) {
            setBindingMeta(bindingMetas);
        }
        
        super.subscribeAllMessages(UniformEventSubscriberAdapterHelper.convertSubInfo(subscriptInfoMeta, slave), this.bindingList);
    }

    /**
     * 获取从订阅模式标志
     */
    public boolean isSlave() {
        return slave;
    }

    /**
     * 设置从订阅模式标志
     */
    public void setSlave(boolean slave) {
        this.slave = slave;
    }

    /**
     * 设置本地应用名
     */
	@Override
	public void setAppName(String appName) {
		// Kept locally because init passes it to the listener adapters; the superclass receives it
		// too.
		this.appName = appName;
		
		super.setAppName(appName);
	}
}
