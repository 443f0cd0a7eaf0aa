/*
 * Buffers MacIndexDO objects and processes them on this thread through
 * MacIndexService.processMacUserIndex. put accepts an item only while fewer than stack are queued.
 * procQueue starts the thread. Each pass of run handles the items present when the pass began,
 * then waits sleepTime milliseconds (1000 by default). An interrupt during the wait ends the
 * thread.
 */
package com.telteza.biz.event.mysql;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.mysql.service.MacIndexService;
import com.normerix.biz.dal.extra.dataobject.MacIndexDO;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MacQueueManage extends Thread implements QueueManage {


	

	
	private java.util.Queue macQueue = new ConcurrentLinkedQueue();
	
	private MacIndexService macIndexService;
	
	private int stack = 100;
	
	private int sleepTime = 1000;
	
	public void procQueue() {
			this.start();
	}
	
	public 	synchronized Object put(Object value){
		if(macQueue.size()<stack){
			if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
				// Logged before the offer, so the number is one less than the size after it.
				MsgClientLoggerFactory.getRootLogger().debug("after put mac queue:"+macQueue.size());
			}
			
			return new Boolean(macQueue.offer(value));
		} else {
			MsgClientLoggerFactory.getRootLogger().warn("超出macQueue的存储范围"+stack);
			return null;
		}
		
	}

	
	public synchronized Object put(Object key, Object value) {
		return null;
	}

	public void setQueue(Queue queue){
	}
	
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	public void setStack(int stack) {
		this.stack = stack;
	}

	public void run() {
		// The monitor is held for the whole loop and released only inside wait, so put callers
		// block while a batch is processed and can enqueue only during the pause.
		synchronized(this){
			if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()){
				MsgClientLoggerFactory.getRootLogger().info("begin to run mac queue");
			}
			while(true){
				// Snapshot of the count bounds each pass; items added during processing wait for
				// the next pass.
				int i=macQueue.size();
				int loop = 0;
				
				while (!macQueue.isEmpty() && i>loop) {
					loop++;
					MacIndexDO macIndex = (MacIndexDO) macQueue.poll();
					
					try {
						macIndexService.processMacUserIndex(macIndex);
					}
					catch (Exception e) {
						// The item has already been polled, so a failure is logged and the item is
						// not retried.
						MsgClientLoggerFactory.getRootLogger().error("mac queu manage error！"+macIndex.getClientMac()+" "+macIndex.getUserId(), e);
					}
				}
				
				try {
					wait(sleepTime);
				}
				catch (InterruptedException e) {
					if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()){
						MsgClientLoggerFactory.getRootLogger().info("Stop mac queue");
					}
					return;
				}
			}
		}
	}

	public void setMacIndexService(MacIndexService macIndexService) {
		this.macIndexService = macIndexService;
	}
}
