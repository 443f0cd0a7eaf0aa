/*
 * Contract for a queue worker: add items with put, then start processing with procQueue.
 */
package com.telteza.biz.event.mysql;

public interface QueueManage {
	 public void setQueue(Queue queue);
     public Object put(Object msg);
	
    public Object put(Object key,Object value);

    
    public void procQueue();

}
