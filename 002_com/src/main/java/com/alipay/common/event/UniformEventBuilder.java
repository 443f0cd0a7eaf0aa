package com.alipay.common.event;

/**
 * 消息构造Builder。
 * 
 */
public interface UniformEventBuilder {

	/**
	 * 根据topic和eventCode来构造UniformEvent
	 * 
	 * @param topic
	 * @param eventCode
	 */
	public UniformEvent buildUniformEvent(String topic, String eventCode);

	/**
	 * 仅在事务中使用
	 * 
	 * @param topic
	 * @param eventCode
	 */
	public UniformEvent buildUniformEventWithContext(String topic, String eventCode);
}
