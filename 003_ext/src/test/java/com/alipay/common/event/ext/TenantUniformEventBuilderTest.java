/*
 * Checks that TenantUniformEventBuilder, wrapping DefaultUniformEventBuilder, fills the tenant id
 * from the tracer's penetrate attribute. Outside a message trace the event has no tenant. After
 * startMsg and putting tenantId, buildUniformEventWithContext also carries the topic and the
 * client IP of the operation environment.
 */
package com.alipay.common.event.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.impl.DefaultUniformEventBuilder;
import com.alipay.common.lang.security.OperationContextHolder;
import com.alipay.common.lang.security.OperationEnvironment;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.util.TracerContextUtil;

import org.junit.Test;

public class TenantUniformEventBuilderTest {

    @Test
    public void addsTenantIdOfTracerContext() throws Exception {
        TenantUniformEventBuilder builder = new TenantUniformEventBuilder(new DefaultUniformEventBuilder());

        // no tracer context: no tenant
        UniformEvent plain = builder.buildUniformEvent("TP_TENANT", "EC_TENANT");
        assertEquals("EC_TENANT", plain.getEventCode());
        assertNull(plain.getTenantId());

        // The message trace is started and the environment set before building, so the built event
        // can read both.
        TracerFactory.getMsgTracer().startMsg();
        TracerContextUtil.putPenetrateAttribute("tenantId", "TENANT_A");
        OperationEnvironment environment = new OperationEnvironment();
        environment.setClientIp("10.0.0.8");
        OperationContextHolder.setEnvironment(environment);
        try {
            UniformEvent event = builder.buildUniformEventWithContext("TP_TENANT", "EC_TENANT");
            assertEquals("TENANT_A", event.getTenantId());
            assertEquals("TP_TENANT", event.getTopic());
            assertEquals("10.0.0.8", event.getClientIp());
        } finally {
            // Reset in finally so that later tests on this thread do not see the environment or
            // the trace context.
            OperationContextHolder.setEnvironment(null);
            SofaTraceContextHolder.getSofaTraceContext().clear();
        }
    }
}
