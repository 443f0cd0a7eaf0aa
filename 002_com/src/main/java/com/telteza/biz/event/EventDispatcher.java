package com.telteza.biz.event;

/**
 * 
 * 事件分发器
 * 
 */
public interface EventDispatcher extends EventListener {

}
