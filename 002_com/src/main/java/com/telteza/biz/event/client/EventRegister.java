package com.telteza.biz.event.client;

import com.telteza.biz.event.domain.Event;

/**
 * 
 * 事件受理客户端
 * 
 */
public interface EventRegister {

    /**
     * 事件接受处理
     * 
     * @param event
     * @return
     */
    String register(Event event);
}
