/*
 * Fills in and dispatches UniformEvent objects over Mule; events are either handed in ready-made
 * or built from an event code, an optional topic and a business payload. Each send stamps the
 * caller's principal and PCID identifiers from OperationContextHolder, adds name and type from the
 * EventRegistry, then dispatches the event to a fixed vm endpoint. The server id is resolved once
 * in Spring's afterPropertiesSet, so constructEvent gets a non-null server id only after
 * initialization.
 */
package com.alipay.common.event.impl;

import com.alipay.common.event.EventMetaData;
import com.alipay.common.event.EventRegistry;
import com.alipay.common.event.EventSendFacade;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.lang.security.OperationContextHolder;
import com.normerix.biz.common.util.UniqID;

import java.net.InetAddress;
import java.util.Date;

import org.mule.extras.client.MuleClient;
import org.mule.umo.UMOException;
import org.springframework.beans.factory.InitializingBean;

/**
 * Event dispatching facade implementation
 * 
 */
public class EventSendFacadeImpl implements EventSendFacade, InitializingBean {

    private MuleClient    muleClient;

    private String        serverId;

    private EventRegistry eventRegistry;

    /**
     * Mule in-memory endpoint that every send dispatches to.
     */
    private String        channel = "vm://event.service";

    public EventSendFacadeImpl() {

    }

    public void afterPropertiesSet() throws Exception {
        // Host name lookup can throw UnknownHostException, which propagates and fails bean
        // initialization.
        serverId = InetAddress.getLocalHost().getHostName();
    }

    public void sendEvent(UniformEvent event) {
        try {
            // The principal is always taken from the sending thread, overwriting any value already
            // on the event; PCID fields are overwritten only when an environment exists.
            event.setPrincipal(OperationContextHolder.getPrincipal());
            if (OperationContextHolder.getEnvironment() != null) {
                event.setClientPCIDMac(OperationContextHolder.getEnvironment().getClientPCIDMac());
                event.setClientPCIDHwid(OperationContextHolder.getEnvironment().getClientPCIDHwid());
                event.setClientPCIDGuid(OperationContextHolder.getEnvironment().getClientPCIDGuid());
            }

            // Metadata lookup needs eventRegistry to be injected whenever the event carries a
            // code; unknown codes leave name and type untouched.
            if (null != event.getEventCode()) {
                EventMetaData eventMetaData = eventRegistry.getEventMetaData(event.getEventCode());
                if (null != eventMetaData) {
                    event.setEventName(eventMetaData.getEventName());
                    event.setEventType(eventMetaData.getEventType());
                }
            }
            if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
                MsgClientLoggerFactory.getRootLogger().debug(
                    "Send an uniform event, topic [" + event.getTopic() + "] eventcode ["
                            + event.getEventCode() + "]");
            }
            // A new MuleClient is created for every send and stored in the field; only
            // UMOException is caught and logged, so other runtime exceptions reach the caller.
            muleClient = new MuleClient();
            muleClient.dispatch(channel, event, null);
        } catch (UMOException e) {
            if (MsgClientLoggerFactory.getRootLogger().isErrorEnabled()) {
                MsgClientLoggerFactory.getRootLogger().error("Failed to send uniform event [" + event + "]", e);
            }
        }
    }

    public void sendEvent(Object businessObject, String eventCode) {
        // Topic stays unset on this path because constructEvent(String) does not assign one.
        UniformEvent event = constructEvent(eventCode);
        event.setEventPayload(businessObject);
        sendEvent(event);
    }

    public void sendEvent(Object businessObject, String eventCode, String topic) {
        UniformEvent event = constructEvent(eventCode, topic);
        event.setEventPayload(businessObject);
        sendEvent(event);
    }

    public void setEventRegistry(EventRegistry eventRegistry) {
        this.eventRegistry = eventRegistry;
    }

    public UniformEvent constructEvent(String eventCode) {
        UniformEvent event = new UniformEvent();
        event.setEventCode(eventCode);
        event.setId(UniqID.getInstance().getUniqIDHash());
        event.setServerId(serverId);
        if (OperationContextHolder.getEnvironment() != null) {
            event.setSessionId(OperationContextHolder.getEnvironment().getSessionId());
            event.setClientPCIDMac(OperationContextHolder.getEnvironment().getClientPCIDMac());
            event.setClientPCIDHwid(OperationContextHolder.getEnvironment().getClientPCIDHwid());
            event.setClientPCIDGuid(OperationContextHolder.getEnvironment().getClientPCIDGuid());
            event.setClientIp(OperationContextHolder.getEnvironment().getClientIp());
            event.setClientId(OperationContextHolder.getEnvironment().getClientId());
            event.setClientMac(OperationContextHolder.getEnvironment().getClientMac());
        }

        event.setGmtOccur(new Date());
        return event;
    }

    public UniformEvent constructEvent(String eventCode, String topic) {
        UniformEvent event = constructEvent(eventCode);
        event.setTopic(topic);
        return event;
    }

}
