/*
 * Tests the tracer's per-thread log context from two sides. The first test puts penetrating
 * attributes on a server context, serialises a child context and restores it in a thread that has
 * no context. The second marks a request as load test and checks that it is written to the shadow
 * digest and stat logs and not to the normal digest. The @After hook calls TracerLogs.clearContext
 * so each test's leftover context does not reach the next test.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.tracer.RpcTracer;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TracerContextUtilTest {

    @After
    public void clear() {
        TracerLogs.clearContext();
    }

    @Test
    public void penetrateAttributesTravelWithTheSerializedContext() throws Exception {
        // This expects the thread to start without a log context, so putting an attribute has
        // nothing to attach to and throws.
        try {
            TracerContextUtil.putPenetrateAttribute("k", "v");
            fail();
        } catch (TracerException e) {
            // no context in this thread
        }
        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext ctx = rpcTracer.serverRecv("svc", "m");
        // The value holds a comma, so it checks that the value comes back whole, both here and
        // after the serialise and restore below.
        TracerContextUtil.putPenetrateAttribute("user", "u,1");
        assertEquals("u,1", TracerContextUtil.getPenetrateAttribute("user"));
        assertEquals(ctx.getTraceId(), TracerContextUtil.getTraceId());
        String serialized = TracerContextUtil.createChildContextAndGetAsSerializedString();
        // Serialising a child context advances the child counter, and the first child is expected
        // as 0.1.
        assertEquals("0.1", TracerContextUtil.lastChildRpcId());
        // The restore below succeeds only if the thread is left without a context after the
        // return, because a second restore into a thread that already has one throws.
        rpcTracer.serverReturn("00");

        // another thread / process restores it
        TracerContextUtil.restoredSerializedLogContext(serialized);
        assertEquals(ctx.getTraceId(), AbstractLogContext.get().getTraceId());
        assertEquals("0.1", AbstractLogContext.get().getRpcId());
        assertEquals("u,1", TracerContextUtil.getPenetrateAttribute("user"));
        try {
            TracerContextUtil.restoredSerializedLogContext(serialized);
            fail();
        } catch (TracerException e) {
            // the thread has a context already
        }
    }

    @Test
    public void loadTestTracesGoToTheShadowLogs() throws Exception {
        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext ctx = rpcTracer.serverRecv("svc", "loadTested");
        ctx.setCurrentApp("ltApp");
        LoadTestUtil.setLoadTestMode(true);
        assertTrue(LoadTestUtil.isLoadTestMode());
        rpcTracer.serverReturn("00");
        // The shadow digest must carry a line with the app and trace id, and the shadow stat log a
        // line with both given fragments.
        TracerLogs.awaitLine("shadow/rpc-server-digest.log", "ltApp," + ctx.getTraceId());
        TracerLogs.awaitLine("shadow/rpc-server-stat.log", "svc,loadTested", ",Y,T");
        // The normal digest must not mention this trace id at all.
        for (String line : TracerLogs.lines("rpc-server-digest.log")) {
            assertTrue(line, !line.contains(ctx.getTraceId()));
        }
    }
}
