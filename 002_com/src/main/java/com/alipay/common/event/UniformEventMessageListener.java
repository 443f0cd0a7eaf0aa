/*
 * Callback contract for consumers; the context argument lets a handler mark this delivery
 * rollback-only.
 */
package com.alipay.common.event;

public interface UniformEventMessageListener {
  
  /**
   * 消息监听器的抽象回调接口
   * 
   * @param message
   * @param uContext
   *            消息的监听上下文，可以设置只回滚，忽略该消息的本次消费
   */
  @ZoneRoute(eidGenerator="")
  public void onUniformEvent(UniformEvent message, UniformEventContext uContext) throws Exception;

}
