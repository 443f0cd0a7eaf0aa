package com.alipay.common.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alipay.common.event.EventSendFacade;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.lang.security.OperationContext;
import com.alipay.common.lang.security.OperationContextHolder;
import com.alipay.common.lang.security.OperationPrincipal;
import com.alipay.common.lang.security.OperationRole;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.extras.client.MuleClient;
import org.mule.umo.UMOMessage;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * EventSendFacadeImpl through Mule (spring/uniform-event-mule.xml): registry, vm://event.service, UniformEventFilter.
 */
public class EventSendFacadeImplTest {

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("spring/uniform-event-mule.xml");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void sendEventReachesReceiverBehindFilter() throws Exception {
        OperationPrincipal principal = new OperationPrincipal();
        principal.setLogonId("alice@example.com");
        OperationContextHolder.setOperationContext(new OperationContext(principal, new OperationRole[0]));
        // The environment is read after the context is set, and the MAC written here is expected
        // on the received event, so the send picks it up from the thread.
        OperationContextHolder.getEnvironment().setClientPCIDMac("00-11-22-33-44-55");
        try {
            EventSendFacade facade = (EventSendFacade) context.getBean("eventSendFacade");
            // Sent first on purpose: if the filter let it through, the first receive below would
            // get this event and the code check would fail.
            facade.sendEvent("not for this receiver", "EC_ORDER_CLOSE");
            facade.sendEvent("order-1", "EC_TRADE_PAY");

            MuleClient client = new MuleClient();
            UMOMessage received = client.receive("vm://event.received", 5000);
            assertNotNull(received);
            UniformEvent event = (UniformEvent) received.getPayload();
            assertEquals("EC_TRADE_PAY", event.getEventCode());
            assertEquals("order-1", event.getEventPayload());
            // Name and type aren't passed to sendEvent; they come from the registry entry for the
            // event code.
            assertEquals("tradePay", event.getEventName());
            assertEquals("TRADE", event.getEventType());
            assertEquals("alice@example.com", ((OperationPrincipal) event.getPrincipal()).getLogonId());
            assertEquals("00-11-22-33-44-55", event.getClientPCIDMac());
            assertNotNull(event.getId());
            // the filter stopped the other code
            assertNull(client.receive("vm://event.received", 1500));
        } finally {
            // Removing the context keeps the principal off this thread for later tests.
            OperationContextHolder.setOperationContext(null);
        }
    }
}
