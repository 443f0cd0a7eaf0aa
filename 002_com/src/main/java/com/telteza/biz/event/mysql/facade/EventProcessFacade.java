package com.telteza.biz.event.mysql.facade;

import com.telteza.biz.event.domain.Event;

/** 
 * 事件处理接口
 */
public interface EventProcessFacade {
    /**
     * 存储事件信息
     * 
     * @param eventEO 事件信息
     */
    public void storeEvent(Event eventEO);
}
