/*
 * Creates UniformEvent instances stamped with topic, event code, a generated id, the local host
 * name and the current time, then marks them for shadow traffic through ShadowTestHelper. The
 * context variant builds the same event and then copies client identifiers from the thread's
 * operation environment when one is present.
 */
package com.alipay.common.event.impl;

import com.alibaba.common.lang.SystemUtil;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventBuilder;
import com.alipay.common.lang.security.OperationContextHolder;
import com.normerix.biz.common.util.UniqID;

import java.util.Date;

/**
 * Default implementation of uniform event builder
 * 
 */
public class DefaultUniformEventBuilder implements UniformEventBuilder {

    private final UniqID         uniqIdInstance;

    /**
     * Fetches the UniqID instance once at construction; every event built afterwards takes its id
     * from this same object.
     */
    public DefaultUniformEventBuilder() {
        uniqIdInstance = UniqID.getInstance();
    }

    /**
     * @see com.alipay.common.event.UniformEventBuilder#buildUniformEvent(java.lang.String,
     *      java.lang.String)
     */
    public UniformEvent buildUniformEvent(String topic, String eventcode) {
        UniformEvent event = new UniformEvent();
        event.setTopic(topic);
        event.setEventCode(eventcode);
        event.setId(uniqIdInstance.getUniqIDHash());
        // The server id here comes from SystemUtil host info, whereas EventSendFacadeImpl resolves
        // it through InetAddress when it is initialized.
        event.setServerId(SystemUtil.getHostInfo().getName());
        event.setGmtOccur(new Date());
        // Runs after all base fields are set; ShadowTestHelper fills zoneUid only when it is blank
        // and the tracer reports a shadow test.
        setTestProperty(event);
        return event;
    }

    /**
     * @see com.alipay.common.event.UniformEventBuilder#buildUniformEventWithContext(java.lang.String,
     *      java.lang.String)
     */
    public UniformEvent buildUniformEventWithContext(String topic, String eventcode) {
        UniformEvent event = this.buildUniformEvent(topic, eventcode);
        // Without an environment the event is returned with only the base fields, so the client
        // fields keep whatever UniformEvent defaults them to.
        if (OperationContextHolder.getEnvironment() != null) {
            event.setClientPCIDMac(OperationContextHolder.getEnvironment().getClientPCIDMac());
            event.setClientPCIDHwid(OperationContextHolder.getEnvironment().getClientPCIDHwid());
            event.setClientPCIDGuid(OperationContextHolder.getEnvironment().getClientPCIDGuid());
            event.setSessionId(OperationContextHolder.getEnvironment().getSessionId());
            event.setClientIp(OperationContextHolder.getEnvironment().getClientIp());
            event.setClientId(OperationContextHolder.getEnvironment().getClientId());
            event.setClientMac(OperationContextHolder.getEnvironment().getClientMac());
        }
        return event;
    }

    /**
     * 设置影子链路的ZoneUid，便于识别。
     * 
     * @param uniformEvent
     */
    private void setTestProperty(UniformEvent uniformEvent) {
        ShadowTestHelper.setTestProperty(uniformEvent);
    }
}
