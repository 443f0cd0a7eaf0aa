/*
 * Names the keys and bean names used to pass events between command AOs. EventHandleAO reads the
 * event object under EVENT's name and the handler bean name under EVENT_HANDLER's name. The last
 * two constants name the handle and listener AOs.
 */
package com.telteza.biz.event.impl.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * 事件命令枚举
 * 
 */
public class EventCommandEnum extends IntegerEnum {
    private static final long serialVersionUID = 7960710752857729148L;

    /** EVENT */
    public static final EventCommandEnum EVENT            = (EventCommandEnum) create("event");

    /** EVENT_ID */
    public static final EventCommandEnum EVENT_ID         = (EventCommandEnum) create("eventID");

    /** EVENT_HANDLER */
    public static final EventCommandEnum EVENT_HANDLER    = (EventCommandEnum) create("handler");

    /** EVENT_HANDLE_AO */
    public static final EventCommandEnum EVENT_HANDLE_AO  = (EventCommandEnum) create("eventHandleAO");

    /** EVENT_LISTENER_AO */
    public static final EventCommandEnum EVENT_LISTENER_AO = (EventCommandEnum) create("eventListenerAO");
}
