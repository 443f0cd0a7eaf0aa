/*
 * Lists the request parameter names for an event's fixed fields. CreateEventAO looks each one up
 * by uppercasing its name, and request keys are uppercased too, so "userId", "USERID" and "userid"
 * in a request all reach USER_ID. CreateEventAO reads every field here except SERVER_ID and
 * MODULE_ID, which it fills from the host name and the event name instead. EVENT_NAME must carry a
 * defined event name for any event to be built, and EVENT_TYPE falls back to the name of the USER
 * event type.
 */
package com.telteza.biz.event.impl.enums;

import com.alibaba.common.lang.enumeration.IntegerEnum;

/**
 * 事件字段枚举
 * 
 */
public class EventFieldEnum extends IntegerEnum {
    private static final long serialVersionUID    = -4419665934493934152L;

    /** USER_ID */
    public static final EventFieldEnum USER_ID    = (EventFieldEnum) create("userId");

    /** OPERATOR_ID */
    public static final EventFieldEnum OPERATOR_ID = (EventFieldEnum) create("operatorId");

    /** EXTERNAL_ID */
    public static final EventFieldEnum EXTERNAL_ID = (EventFieldEnum) create("externalId");

    /** CLIENT_IP */
    public static final EventFieldEnum CLIENT_IP  = (EventFieldEnum) create("clientIp");

    /** CLIENT_MAC */
    public static final EventFieldEnum CLIENT_MAC = (EventFieldEnum) create("clientMac");

    /** CLIENT_ID */
    public static final EventFieldEnum CLIENT_ID  = (EventFieldEnum) create("clientId");

    /** SERVER_ID */
    public static final EventFieldEnum SERVER_ID  = (EventFieldEnum) create("serverId");

    /** MODULE_ID */
    public static final EventFieldEnum MODULE_ID  = (EventFieldEnum) create("moduleId");

    /** EVENT_TYPE */
    public static final EventFieldEnum EVENT_TYPE = (EventFieldEnum) create("eventType");

    /** EVENT_NAME */
    public static final EventFieldEnum EVENT_NAME = (EventFieldEnum) create("eventName");
    
    /** EVENT_MAIN_TARGET */
    public static final EventFieldEnum EVENT_MAIN_TARGET = (EventFieldEnum) create("eventMainTarget");
    /** EVENT_MAIN_TARGET_TYPE */
    public static final EventFieldEnum EVENT_MAIN_TARGET_TYPE = (EventFieldEnum) create("eventMainTargetType");
    
    /** EVENT_SUPP_TARGET */
    public static final EventFieldEnum EVENT_SUPP_TARGET = (EventFieldEnum) create("eventSuppTarget");
    /** EVENT_SUPP_TARGET_TYPE */
    public static final EventFieldEnum EVENT_SUPP_TARGET_TYPE = (EventFieldEnum) create("eventSuppTargetType");
}
