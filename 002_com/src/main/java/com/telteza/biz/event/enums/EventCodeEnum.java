/*
 * Lists event codes as MessageEnum constants, each also carrying the name of the topic it belongs
 * to. The two-argument create registers the code through the inherited create and then attaches
 * the topic to the returned instance; every constant here is built that way, and all seven share
 * one topic.
 */
package com.telteza.biz.event.enums;

import com.normerix.biz.common.enums.MessageEnum;

/**
 * 事件编码,每个事件编码对应一个topic.
 * 
 * 
 */
public class EventCodeEnum extends MessageEnum {

    private static final long serialVersionUID = 296100161019354542L;

    /**
     * Codes run from 0401001 to 0401007 in declaration order, all under TP_C_SECURITY.
     */
    public static final EventCodeEnum SBS_ENROLL_CERT          = create("0401001",
                                                                   "TP_C_SECURITY");
    public static final EventCodeEnum SBS_REVOKE_CERT          = create("0401002",
                                                                   "TP_C_SECURITY");
    public static final EventCodeEnum SBS_RENEW_CERT           = create("0401003",
                                                                   "TP_C_SECURITY");
    public static final EventCodeEnum SBS_UPDATE_CERT          = create("0401004",
                                                                   "TP_C_SECURITY");
    public static final EventCodeEnum SBS_DELETE_CERT          = create("0401005",
                                                                   "TP_C_SECURITY");
    public static final EventCodeEnum SBS_IMPORT_CERT          = create("0401006",
                                                                   "TP_C_SECURITY");
    public static final EventCodeEnum SBS_BACKUP_CERT          = create("0401007",
                                                                   "TP_C_SECURITY");

    /**
     * Set only inside the two-argument create, right after the instance is made; an instance made
     * through the inherited one-argument create keeps it null.
     */
    private String                    topic;

    /**
     * The cast needs the inherited create to return an EventCodeEnum; the topic is assigned
     * directly to the private field because no setter exists.
     */
    protected static final EventCodeEnum create(String eventCode, String eventTopic) {
        EventCodeEnum eventEum = (EventCodeEnum) create(eventCode);
        eventEum.topic = eventTopic;
        return eventEum;
    }

    /**
     * 返回本事件编码对应的Topic。
     * 
     * @return
     */
    public String getTopic() {
        return topic;
    }
}
