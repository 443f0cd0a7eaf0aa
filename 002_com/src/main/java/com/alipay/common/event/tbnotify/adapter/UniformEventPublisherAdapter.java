/*
 * Publishes UniformEvents through the sending methods inherited from EventSendFacadeTBNotifyImpl,
 * marking each event as local-transaction or not before it is sent. Local-transaction mode is
 * switched on only when a DataSourceLocator is set before initialization: init runs checkParams
 * and initPM ahead of the superclass init, and initPM builds a JDBC persistence manager over a
 * proxy of the located data sources. The local-transaction publish methods then require that mode
 * and an active Spring transaction, and stamp the event with the current data source id. Publish
 * paths that check the send result can fall back to a LocalEventStore, which also backs
 * deleteLocalEvent and recoverLocalEvent.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.LocalEventStore;
import com.alipay.common.event.Result;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventBuilder;
import com.alipay.common.event.UniformEventExcepion;
import com.alipay.common.event.UniformEventHelper;
import com.alipay.common.event.UniformEventPolicy;
import com.alipay.common.event.UniformEventPublisher;
import com.alipay.common.event.UniformEventTxSynMessageListener;
import com.alipay.common.event.impl.DefaultUniformEventBuilder;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.jdbc.DataSourceLocator;
import com.alipay.common.event.tbnotify.jdbc.dynamic.MultipleDataSourceProxy;
import com.alipay.common.event.tbnotify.jdbc.manager.DeletableJDBCPersistenceManager;
import com.alipay.common.event.tbnotify.persistent.Session;
import com.alipay.common.event.tbnotify.persistent.SessionManager;
import com.alipay.common.event.tbnotify.persistent.impl.SessionManagerImpl;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * {@link UniformEventPublisher}的实现类，Facade层实现，这是用户最终使用的类。
 * 
 * 本地事务模式(通过判断是否调用{@link UniformEventPublisherAdapter#setDsLocator(DataSourceLocator)}
 * 决定是否支持本地事务模式，调用则认为支持本地事务模式)中调用{@link UniformEventPublisherAdapter#publishUniformEventWithLocalTx(UniformEvent)}
 * 非同步或者调用{@link UniformEventPublisherAdapter#publishUniformEventWithLocalTxEx(UniformEvent)}
 * 同步发送{@link UniformEvent}，非本地事务模式中不允许调用
 * {@link UniformEventPublisherAdapter#publishUniformEventWithLocalTx(UniformEvent)}或
 * {@link UniformEventPublisherAdapter#publishUniformEventWithLocalTxEx(UniformEvent)}
 * 
 * @see UniformEventPublisherAdapter
 * @see UniformEventPublisher
 * @see EventSendFacadeTBNotifyImpl
 * @see LocalEventStore
 */
public class UniformEventPublisherAdapter extends EventSendFacadeTBNotifyImpl implements UniformEventPublisher {
    /** 是否开启本地事务 */
    private boolean                                       localTxMode;

    /**
     * 数据源动态路由，不开启本地事务不必填(localTxMode = false)
     */
    private DataSourceLocator                             dsLocator;

    /** 事务所在的数据库类型MYSQL/ORACLE */
    private String                                        dbType;

    /** 本地消息存储 */
    private LocalEventStore                               store;

    /** 用户是否配置了groupId */
    private boolean                                       pubGroupIdSetted         = true;

    /** 需要重试的Topic */
    private List<String>                                  retryTopics;

    /** uniform event的构造器 */
    private UniformEventBuilder                           uniformEventBuilder      = new DefaultUniformEventBuilder();

    /**
     * 初始化Publisher
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Remembers a missing groupId so checkService can report success with a warning; the flag
        // starts as true.
        if (StringUtil.isEmpty(getGroupId())) {
            this.pubGroupIdSetted = false;
        }
        init(false);
    }

    /**
     * initPM runs before super.init so persistenceManager is already assigned, in
     * local-transaction mode, when the superclass initializes.
     */
    @Override
    public void init() {
        initPM();

        super.init();
        MsgClientLoggerFactory.getRootLogger().warn("Initialize the Publisher of MsgBroker success, the groupId is [" + getGroupId() + "]");
    }

    /**
     * 前置检查，有效性检查。如果设置了数据源动态路由，则开启本地事务模式
     */
    private void checkParams() {
        // 设置了dsLocator即认为支持本地事务模式
        if (null != dsLocator) {
            // The locator alone turns the mode on, and dbType is always taken from it.
            this.localTxMode = true;
            this.dbType = dsLocator.getDBType();
        }
        
        // Throws when the mode flag equals "dbType is empty": mode on with a null or empty dbType
        // fails, mode off with a null dbType passes, and mode off with a non-empty dbType would
        // also fail.
        if (localTxMode == (null == dbType || dbType.length() == 0)) {
            throw new RuntimeException("To the local transaction mode, dbType is required which is mysql or oracle.");
        }
    }

    /**
     * 初始化PM
     */
    private void initPM() {
        // 检查dbType、dsLocator是否正确配置
        this.checkParams();
        
        // 非本地事务模式不需要初始化PM
        if (!this.localTxMode) {
            // Without a locator persistenceManager is left as the superclass has it.
            return;
        }
        
        // 把传入的动态路由数据源进行包装成默认数据源
        DataSource ds = wrapMultipleDS();
        // The session is created for the configured dbType, which checkParams has just ensured is
        // non-empty.
        SessionManager sm = new SessionManagerImpl(ds);
        Session session = sm.createSession(dbType);
        try {
            // 创建本机所使用的PM，用以事务支持
            this.persistenceManager = new DeletableJDBCPersistenceManager(session);
        } catch (SQLException e) {
            // Wrapped unchecked so a failed persistence manager setup aborts initialization.
            throw new RuntimeException(e);
        }
    }

    /**
     * Protected so a subclass can supply another DataSource in place of the routing proxy.
     */
    protected DataSource wrapMultipleDS() {
        return new MultipleDataSourceProxy(dsLocator);
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEventWithLocalTx(UniformEvent event) {
        // preCheck must come first: it rejects calls outside local mode or an active transaction
        // and tags the event before the superclass sends it.
        preCheck(event);
        super.sendEventWithoutAdditionalInfoLocalTx(event);
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEventWithLocalTxEx(UniformEvent event) {
        preCheck(event);
        super.sendEventLocalTx(event);
    }

    // 本地事务模式前置检查
    private void preCheck(UniformEvent event) {
        // localTxMode becomes true only inside init, so a call made before init fails here even
        // when a locator is set.
        if (!this.localTxMode) {
            throw new RuntimeException("The flag of localTxMode cannot be false when publishing local transaction uniform event.");
        }
        
        // 必须处于活动的本地事务中
        if (!TransactionSynchronizationManager.isActualTransactionActive()) {
            // Spring reports whether a real transaction is bound to the current thread; without
            // one there is no local transaction to attach the event to.
            throw new RuntimeException("The local transaction must be active when publishing local transaction uniform event.");
        }
        
        // 设置本地事务
        UniformEventHelper.setLocalTxMode(event, true);
        
        // 设置事务所在数据源
        String localDSID = this.dsLocator.getDSId();
        // The data source id is read from the locator at publish time, so it reflects the route of
        // the current call.
        UniformEventHelper.setLocalDatasourceId(event, localDSID);
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEvent(UniformEvent event) {
        // 不支持本地事务
        UniformEventHelper.setLocalTxMode(event, false);
        // The flag is cleared explicitly so an event reused from a local-transaction publish is
        // sent as a plain one.
        super.sendEventWithoutAdditionalInfo(event);
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEvent(UniformEvent event, String sharedInstanceId) {
        // The shared instance id is ignored unless the publisher runs in shared mode.
        if (isSharedMode()) {
            UniformEventHelper.setSharedContext(event, sharedInstanceId);
        }

        // 不支持本地事务
        UniformEventHelper.setLocalTxMode(event, false);
        super.sendEventWithoutAdditionalInfo(event);
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEvent(List<UniformEvent> uniformEventList) throws UniformEventExcepion {
        // 批量发送UniformEvent
        for (UniformEvent event : uniformEventList) {
            // 不支持本地事务
            UniformEventHelper.setLocalTxMode(event, false);
        }
        // Every event is flagged before the whole list goes out in one superclass call.
        super.sendEventWithoutAdditionalInfo(uniformEventList);
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEventEx(UniformEvent event) {
        UniformEventHelper.setLocalTxMode(event, false);
        super.sendEvent(event);
    }

    public void publishUniformEventWithRetry(UniformEvent event) throws Exception {
        UniformEventHelper.setLocalTxMode(event, false);

        // Example: retryTopics is ["T1"]; a failed send of a "T1" event is stored and returns
        // normally if store succeeds, while a failed "T2" event throws. With retryTopics null
        // every failed send throws.
        if (!super.sendEventWithoutAdditionalInfoWithResult(event)) {
            if (retryTopics == null || !retryTopics.contains(event.getTopic())) {
                throw new RuntimeException("Failed to publish the uniform event, [" + event + "]");
            } else if (!store.store(event)) {
                throw new RuntimeException("Failed to store the uniform event, [" + event + "]");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected boolean publishUniformEventWithResult(UniformEvent event) {
        // Returns the raw send result with no store fallback and no exception.
        UniformEventHelper.setLocalTxMode(event, false);
        return super.sendEventWithoutAdditionalInfoWithResult(event);
    }

    /**
     * {@inheritDoc}
     */
    public Result checkService() {
        // topics不为空
        if (super.getPublishTopics() != null && super.getPublishTopics().size() > 0) {
            // The first topic not yet initialized yields a failed result and the remaining topics
            // are not checked.
            for (String topic : super.getPublishTopics()) {
                // topic尚未初始化完毕
                if (!super.isPublishTopicInited(topic)) {
                    return Result.buildFailedResult("topic: " + topic + " checkFailed");
                }
            }
            
            // A missing groupId is only a warning: the result is still success, carrying the
            // message.
            if (!pubGroupIdSetted) {
                String warnMsg = "The groupId of Publisher is not set.";
                // groupId未配置
                MsgClientLoggerFactory.getRootLogger().warn(warnMsg);
                return Result.buildSuccessResult(warnMsg);
            } else {
            	return Result.buildSuccessResult();
            }
        } else {
        	// A null or empty topic list counts as a failed check.
        	String warnMsg = "The topic of Publisher is not set.";
            // topics未配置
            MsgClientLoggerFactory.getRootLogger().warn(warnMsg);
            return Result.buildFailedResult(warnMsg);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setPublishMeta(List<String> publishMeta) {
        super.setPublishTopics(publishMeta);
    }

    /**
     * {@inheritDoc}
     */
    public void setUniformEventTxSynMessageListener(UniformEventTxSynMessageListener txMessageListener) {
        // A null listener is ignored, leaving any previously set check listener in place.
        if (txMessageListener == null) return;
        // Shared mode is read at the time of this call, not when messages are checked.
        super.setCheckMessageListener(new CheckMessageListenerAdapter(txMessageListener, isSharedMode()));
    }

    /**
     * {@inheritDoc}
     */
    public UniformEvent constructUniformEvent(String eventCode, String eventTopic) {
        // The builder takes the topic first and the code second, the reverse of this method's
        // parameters.
        return this.uniformEventBuilder.buildUniformEvent(eventTopic, eventCode);
    }

    /**
     * {@inheritDoc}
     */
    public UniformEvent constructUniformEventEx(String eventCode, String eventTopic) {
        return this.uniformEventBuilder.buildUniformEventWithContext(eventTopic, eventCode);
    }

    /**
     * {@inheritDoc}
     */
    public void addPublishMeta(String topic) {
        super.addPublishTopic(topic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetPublishTopics(Collection<String> publishTopics) {
        // Overridden only to delegate unchanged to the superclass.
        super.resetPublishTopics(publishTopics);
    }

    /**
     * {@inheritDoc}
     */
    public void resetPublishMeta(Collection<String> publishMeta) {
        // Same operation as resetPublishTopics, under the metadata name.
        super.resetPublishTopics(publishMeta);
    }

    /**
     * {@inheritDoc}
     */
    public void setDsLocator(DataSourceLocator dsLocator) {
        this.dsLocator = dsLocator;
    }

    /**
     * {@inheritDoc}
     */
    public DataSourceLocator getDsLocator() {
        return dsLocator;
    }

    /**
     * {@inheritDoc}
     */
    public LocalEventStore getStore() {
        return store;
    }

    /**
     * {@inheritDoc}
     */
    public void setStore(LocalEventStore store) {
        this.store = store;
    }

    /**
     * {@inheritDoc}
     */
    public List<String> getRetryTopics() {
        return retryTopics;
    }

    /**
     * {@inheritDoc}
     */
    public void setRetryTopics(List<String> retryTopics) {
        this.retryTopics = retryTopics;
    }

    /**
     * {@inheritDoc}
     */
    public void publishUniformEvent(UniformEvent event, UniformEventPolicy policy) throws Exception {
        // Only these two policies are handled; null or any other policy throws
        // UnsupportedOperationException.
        if (UniformEventPolicy.PUBLISH_FAILURE_LOCAL_STORE == policy) {
            publishUniformEventWithLocalEventStore(event);
        } else if (UniformEventPolicy.PUBLISH_FAILURE_THROW_EXCEPTION == policy) {
            publishUniformEventWithThrowException(event);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    private void publishUniformEventWithLocalEventStore(UniformEvent event) throws Exception {
        UniformEventHelper.setLocalTxMode(event, false);

        // Unlike the retry variant, a failed send of any topic goes to the local store.
        if (!super.sendEventWithoutAdditionalInfoWithResult(event)) {
            if (!store.store(event)) {
                throw new RuntimeException("Failed to store the uniform event, [" + event + "]");
            }
        }
    }

    private void publishUniformEventWithThrowException(UniformEvent event) throws Exception {
        UniformEventHelper.setLocalTxMode(event, false);

        // No store fallback: any failed send throws.
        if (!super.sendEventWithoutAdditionalInfoWithResult(event)) {
            throw new RuntimeException("Failed to publish the uniform event, [" + event + "]");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteLocalEvent(UniformEvent uniformEvent) throws Exception {
        // Store features depend only on whether a store has been set.
        if (!supportLocalEventStore()) {
            throw new UnsupportedOperationException("The localEventStore feature is not supported.");
        }
        store.delete(uniformEvent);
    }

    /**
     * {@inheritDoc}
     */
    public List<UniformEvent> recoverLocalEvent() {
        if (!supportLocalEventStore()) {
            throw new UnsupportedOperationException("The localEventStore feature is not supported.");
        }
        return store.recover();
    }

    private boolean supportLocalEventStore() {
        return (store != null);
    }

    /**
     * uniformEventBuilder的setter方法
     */
    public void setUniformEventBuilder(UniformEventBuilder uniformEventBuilder) {
        // Replaces the default DefaultUniformEventBuilder used by both construct methods.
        this.uniformEventBuilder = uniformEventBuilder;
    }
    
    /**
     * uniformEventBuilder的getter方法
     */
    public UniformEventBuilder getUniformEventBuilder() {
        return this.uniformEventBuilder;
    }

}
