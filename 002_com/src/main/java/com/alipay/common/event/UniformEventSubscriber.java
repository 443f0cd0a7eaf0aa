/*
 * Contract for a subscriber that is given a listener plus subscription metadata, either as maps
 * from topic to event code to selector or as Binding lists; each kind can be set, added to one
 * entry at a time, or reset.
 */
package com.alipay.common.event;

import com.alipay.common.event.tbnotify.client.subscription.Binding;

import java.util.List;
import java.util.Map;

public interface UniformEventSubscriber {
  public void init();
  
  public void setUniformEventListener(UniformEventMessageListener umListener);

  /**
   * 一次性设置订阅关系
   * 
   * @param bindingsMeta
   */
  public void setBindingMeta(List<Binding> bindingsMeta);
  public void addBindingMeta(Binding bindingMeta);
  public void resetBindingMeta(List<Binding> bindingsMeta);

  /**
   * 订阅meta设置行为（增量/覆盖）
   * 
   * @param subMeta
   */
  public void setSubscribeMeta(Map<String, Map<String, ?>> subMeta);
  /**
   * Single-entry form of the nested map: topic, then event code, then selector.
   */
  public void addSubscribeMeta(String topic, String eventCode, Object selector);
  public void resetSubscribeMeta(Map<String, Map<String, ?>> subMeta);
  
  /**
   * 重置所有meta信息
   * 
   * @param subMeta
   * @param bindingsMeta
   */
  public void resetAllMeta(Map<String, Map<String, ?>> subMeta, List<Binding> bindingsMeta);
}
