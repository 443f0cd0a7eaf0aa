/*
 * Re-sends the events held in the publisher's local store. It fetches them, publishes each one,
 * and deletes an event only after its publish reports success. An error on one event is logged and
 * does not stop the rest.
 */
package com.alipay.common.event.tbnotify.adapter;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.util.List;

/**
 * 
 * Runnable task for recover local event
 * 
 *
 */
public class RecoverTask implements Runnable {

	private UniformEventPublisherAdapter uniformEventPublisher;
	
	public RecoverTask(){}

	public RecoverTask(UniformEventPublisherAdapter publisher){
		this.uniformEventPublisher = publisher;
	}
	
	public void run() {
		List<UniformEvent> events = null;
		
		try{
			// If fetching fails, the error is logged and the run ends without publishing anything.
			events = uniformEventPublisher.recoverLocalEvent();
		}catch(Exception e){
			MsgClientLoggerFactory.getRootLogger().error("Failed to recovery the local event.", e);
			return;
		}

		if(events == null || events.isEmpty()){
			return;
		}

		for(UniformEvent event: events){
			boolean sendResult = false;
			
			try{
				// A thrown exception counts as a failed publish, so the event is not deleted.
				sendResult = uniformEventPublisher.publishUniformEventWithResult(event);
			}catch(Exception e){
				sendResult = false;
				MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event when recovering the local event. " + buildEventDigest(event), e);
			}
			
			if(sendResult){
				if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
					MsgClientLoggerFactory.getRootLogger().info("Success to publish the uniform event when recovering the local event. " + buildEventDigest(event));
				}
				
				// A failed delete is only logged, and the loop moves on to the next event.
				try{
					//删除事件，删除失败只记录日志
					uniformEventPublisher.deleteLocalEvent(event);
				}catch(Exception e){
					MsgClientLoggerFactory.getRootLogger().error("Failed to delete the uniform event when recovering the local event. " + buildEventDigest(event), e);
				}
			}else{
				MsgClientLoggerFactory.getRootLogger().error("Failed to publish the uniform event when recovering the local event. " + buildEventDigest(event));
			}
		}
	}
	
	/**
	 * Identifies an event in log lines by its id, topic and event code.
	 */
	private String buildEventDigest(UniformEvent event){
		return String.format("eventId [%s] topic [%s] eventcode [%s]",
				event.getId(), event.getTopic(), event.getEventCode());
	}
}
