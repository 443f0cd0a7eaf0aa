package com.telteza.biz.event;

import com.telteza.biz.event.domain.Event;

/**
 * 
 * 事件监听器
 * 
 */
public interface EventListener {

    /**
     * 
     * 事件处理
     * 
     * @param event
     */
    void onEvent(Event event);

}
