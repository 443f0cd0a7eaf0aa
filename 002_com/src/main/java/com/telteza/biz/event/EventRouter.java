package com.telteza.biz.event;

import com.telteza.biz.event.domain.Event;

/**
 * 
 * 事件路由器
 * 
 */
public interface EventRouter {

    /**
     * 
     * 将事件路由到指定的目的地
     * 
     * @param event
     * @return
     */
    String[] route(Event event);
}
