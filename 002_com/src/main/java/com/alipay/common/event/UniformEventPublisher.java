/*
 * Contract for a publisher component: it is initialized, told which topics it publishes to, builds
 * events for a topic and event code, and sends them in plain, local-transaction, retrying or
 * policy-driven form. A data source locator and a transaction synchronization listener are
 * injected through setters, and checkService reports its state as a Result.
 */
package com.alipay.common.event;

import com.alipay.common.event.tbnotify.jdbc.DataSourceLocator;

import java.util.Collection;
import java.util.List;

public interface UniformEventPublisher {

  public void init();
  
  /**
   * 设置发布元数据
   * 
   * @param topics
   */
  public void setPublishMeta(List<String> topics);

  public void addPublishMeta(String topic);

  public void resetPublishTopics(Collection<String> topics);

  public void setUniformEventTxSynMessageListener(UniformEventTxSynMessageListener listener);

  public UniformEvent constructUniformEvent(String topic, String eventCode);

  public UniformEvent constructUniformEventEx(String topic, String eventCode);

  /**
   * The single-event form declares no checked exception, unlike the list form and the retry and
   * policy variants.
   */
  public void publishUniformEvent(UniformEvent event);

  /**
   * 如果操作失败，则会抛出异常
   * 
   * @param events
   * @throws UniformEventExcepion
   */
  public void publishUniformEvent(List<UniformEvent> events) throws UniformEventExcepion;

  /**
   * @param event
   */
  public void publishUniformEventEx(UniformEvent event);

  /**
   * 使用本地事务发布事件
   */
  public void publishUniformEventWithLocalTx(UniformEvent event);
  /**
   * requires using local transactions 逻辑
   * 
   * @param event
   */
  public void publishUniformEventWithLocalTxEx(UniformEvent event);
  

  /**
   * 事务同步，若出现同步异常，则会重试发送该事件
   * @param event
   */
  public void publishUniformEventWithRetry(UniformEvent event) throws Exception;

  /**
   * @param policy - {@link UniformEventPolicy}
   */
  public void publishUniformEvent(UniformEvent event, UniformEventPolicy policy) throws Exception;
  /**
   * 注册数据源定位器
   * @param locator
   */
  public void setDsLocator(DataSourceLocator locator);

  public Result checkService();
}
