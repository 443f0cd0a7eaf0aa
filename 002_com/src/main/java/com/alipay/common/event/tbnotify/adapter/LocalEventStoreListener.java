/*
 * Base for custom uniform event listeners that also need the publisher adapter. It only stores
 * that adapter, which is set through the setter, and leaves event handling to subclasses.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alipay.common.event.UniformEventMessageListener;

/**
 * 
 * Local event store listener for implement customized listener
 * 
 */
public abstract class LocalEventStoreListener implements UniformEventMessageListener {

	private UniformEventPublisherAdapter uniformEventPublisher;

	public UniformEventPublisherAdapter getUniformEventPublisher() {
		return uniformEventPublisher;
	}

	public void setUniformEventPublisher(UniformEventPublisherAdapter uniformEventPublisher) {
		this.uniformEventPublisher = uniformEventPublisher;
	}

}
