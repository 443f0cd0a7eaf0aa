package com.telteza.biz.event;

/**
 * 
 * 事件处理器
 * 
 */
public interface EventHandler extends EventListener {

}
