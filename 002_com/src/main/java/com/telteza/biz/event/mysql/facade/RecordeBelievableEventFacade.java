/*
 * Declares how a believable event's client location and MAC get recorded.
 */
package com.telteza.biz.event.mysql.facade;

import com.telteza.biz.event.domain.Event;

public interface RecordeBelievableEventFacade {

    /**
     * 记录可信事件的行为
     * 
     * @param eventEO
     */
    public void recordEvent(Event eventEO);

}
