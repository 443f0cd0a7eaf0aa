/*
 * Buffers EventMySQLDO objects in a concurrent queue and writes them on this thread through
 * EventServiceImpl.insert. Producers call put, which refuses items once stack entries are pending.
 * procQueue starts the thread. Each pass of run drains the items present when the pass began, then
 * waits up to sleepTime milliseconds. setEventMySQLDAOService must be called before items are
 * drained, and an interrupt during the wait ends the thread.
 */
package com.telteza.biz.event.mysql;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EventQueueManage extends Thread implements QueueManage {
	private java.util.Queue eventQueue = new ConcurrentLinkedQueue();

	/**
	 * Capacity checked by put: with the default 100, the 101st pending item is rejected.
	 */
	private int stack = 100;

	private int sleepTime = 10000;

	private EventServiceImpl eventMySQLDAOService;


	public void run() {
		if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
			MsgClientLoggerFactory.getRootLogger().info("begin to run event queue");
		}
		while (true) {
			synchronized (this) {
				// Snapshot of the count, so items added during this pass wait for the next one;
				// with 5 queued, at most 5 are polled.
				int i = eventQueue.size();
				int loop = 0;
				if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
					MsgClientLoggerFactory.getRootLogger().debug("run event queue");
				}
				while (!eventQueue.isEmpty() && i > loop) {
					loop++;
					EventMySQLDO event = (EventMySQLDO) eventQueue.poll();

					try {
						eventMySQLDAOService.insert(event);
					} catch (Exception e) {
						MsgClientLoggerFactory.getRootLogger().error("event queu manage error:");
					}
				}
				try {
					// wait releases this monitor, so synchronized put calls can enqueue only
					// during this pause and block while a batch is being inserted.
					wait(sleepTime);
				} catch (InterruptedException e) {
					if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
						MsgClientLoggerFactory.getRootLogger().info("Stop eventQueue");
					}
					return;
				}
			}
		}
	}

	public synchronized Object put(Object value) {
		if (eventQueue.size() < stack) {
			// Returns a Boolean holding the offer result when below capacity, or null when full,
			// so callers can tell a rejection apart.
			return new Boolean(eventQueue.offer(value));
		} else {
			MsgClientLoggerFactory.getRootLogger().warn("超出eventQueue的存储范围" + stack);
			return null;
		}
	}

	public synchronized Object put(Object key, Object value) {
		return null;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void setStack(int stack) {
		this.stack = stack;
	}

	/**
	 * Thread.start may run only once; a second call throws IllegalThreadStateException.
	 */
	public void procQueue() {
		this.start();
	}

	public void setEventMySQLDAOService(EventServiceImpl eventMySQLDAOService) {
		this.eventMySQLDAOService = eventMySQLDAOService;
	}

	public void setQueue(Queue queue) {
		
	}
}
