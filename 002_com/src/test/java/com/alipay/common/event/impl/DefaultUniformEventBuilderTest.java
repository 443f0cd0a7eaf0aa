/*
 * Checks how DefaultUniformEventBuilder fills a UniformEvent: topic and event code are copied, the
 * server id is the host name, each build gets a new id, and the zone uid stays null outside load
 * tests. It then puts an operation environment on the current thread to see the context-aware
 * build copy its client IP and session id. Last, it switches the trace context to load-test mode
 * to see the shadow zone uid set.
 */
package com.alipay.common.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.common.lang.SystemUtil;
import com.alipay.common.event.UniformEvent;
import com.alipay.common.lang.security.OperationContextHolder;
import com.alipay.common.lang.security.OperationEnvironment;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.util.LoadTestUtil;

import org.junit.Test;

public class DefaultUniformEventBuilderTest {

    private final DefaultUniformEventBuilder builder = new DefaultUniformEventBuilder();

    @Test
    public void buildsEventWithIdServerContextAndShadowZone() throws Exception {
        UniformEvent first = builder.buildUniformEvent("TP_BUILD", "EC_BUILD");
        UniformEvent second = builder.buildUniformEvent("TP_BUILD", "EC_BUILD");
        assertEquals("TP_BUILD", first.getTopic());
        assertEquals("EC_BUILD", first.getEventCode());
        assertEquals(SystemUtil.getHostInfo().getName(), first.getServerId());
        // Two builds in a row must differ, so the id is made per event and not shared.
        assertFalse(first.getId().equals(second.getId()));
        assertNull(first.getZoneUid());

        OperationEnvironment environment = new OperationEnvironment();
        environment.setClientIp("10.0.0.7");
        environment.setSessionId("session-1");
        OperationContextHolder.setEnvironment(environment);
        try {
            UniformEvent withContext = builder.buildUniformEventWithContext("TP_BUILD", "EC_BUILD");
            assertEquals("10.0.0.7", withContext.getClientIp());
            assertEquals("session-1", withContext.getSessionId());
        } finally {
            // Clearing the thread's environment keeps it from leaking into later tests on this
            // thread.
            OperationContextHolder.setEnvironment(null);
        }

        // shadow (load test) traffic is marked with the test zone uid
        TracerFactory.getMsgTracer().startMsg();
        LoadTestUtil.setLoadTestMode(true);
        try {
            assertEquals("0A", builder.buildUniformEvent("TP_BUILD", "EC_BUILD").getZoneUid());
        } finally {
            // Clearing the trace context in finally keeps the load-test mode set here out of later
            // builds on this thread.
            SofaTraceContextHolder.getSofaTraceContext().clear();
        }
    }
}
