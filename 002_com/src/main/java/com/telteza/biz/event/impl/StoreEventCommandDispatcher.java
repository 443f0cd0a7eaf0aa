/*
 * Stores the event carried by a command, then hands the same command to a delegate dispatcher and
 * returns the delegate's result. The event parameter may be an Event or an XML string read by
 * EventUtil.fromXml. Any other value, null included, stores nothing but still reaches the
 * delegate.
 */
package com.telteza.biz.event.impl;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.biz.command.result.Result;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.impl.enums.EventCommandEnum;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.dal.daointerface.EventDAO;

/**
 * 提供对事件对象的持久化功能。
 *
 */
public class StoreEventCommandDispatcher implements CommandDispatcher{
	
	private CommandDispatcher delegate;

	private EventDAO eventDAO;

	/**
	 * The insert runs first, so the event is already written when the delegate runs; this method
	 * does not remove it if the delegate fails.
	 */
	public Result execute(Command command) {
		//动作一：对Event对象的进行持久化
		Object obj = command.getParameters().get(EventCommandEnum.EVENT);
		Event event = null;
		if(obj instanceof Event){
			 event = (Event)obj;
		}else if(obj instanceof String){
			event = EventUtil.fromXml((String)obj);
		}
		if(event != null){
			eventDAO.insert(EventUtil.convert2EventDO(event));
		}
		//动作二：继续执行下自己的事件
		return delegate.execute(command);
	}

	public void setDelegate(CommandDispatcher delegate) {
		this.delegate = delegate;
	}
	
	public void setEventDAO(EventDAO eventDAO){
		this.eventDAO = eventDAO;
	}
}
