package com.alipay.common.event;

/**
 * Events are sent either ready-made or built from a payload, an event code and an optional topic.
 */
public interface EventSendFacade {

  /**
   * 发送事件
   * 
   * @param event
   */
  public void sendEvent(UniformEvent event);

  /**
   * 发送事件
   * 
   * @param payload
   * @param eventCode
   */
  public void sendEvent(Object payload, String eventCode);

  /**
   * 发送事件
   * 
   * @param payload
   * @param topic
   * @param eventCode
   */
  public void sendEvent(Object payload, String topic, String eventCode);

  /**
   * 构造统一消息
   * 
   * @param eventCode
   */
  public UniformEvent constructEvent(String eventCode);

  /**
   * 构造统一消息
   * 
   * @param topic
   * @param eventCode
   */
  public UniformEvent constructEvent(String topic, String eventCode);

}
