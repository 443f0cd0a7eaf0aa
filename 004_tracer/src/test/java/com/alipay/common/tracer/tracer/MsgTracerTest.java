/*
 * Runs both sides of the msg tracer. Publishing goes startMsg, then publisherSend, then
 * publisherReceive, and checks digest columns by index plus the stat line. Subscribing rebuilds
 * the context map as it would arrive with a message, installs it with setLogContext, and checks
 * that the consume keeps the incoming rpc id and baggage. Both paths leave no log context on the
 * thread.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.MsgLogContext;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MsgTracerTest {

    @After
    public void clear() {
        TracerLogs.clearContext();
    }

    @Test
    public void publishWritesDigestAndStat() throws Exception {
        MsgTracer msgTracer = TracerFactory.getMsgTracer();
        MsgLogContext ctx = msgTracer.startMsg();
        ctx.setCurrentApp("pubApp");
        ctx.setTopic("TP_PUB");
        ctx.setEventCode("EC_PUB");
        ctx.setPubGroupId("GID_PUB");
        ctx.setMessageSize(12);
        ctx.setStatus(true);
        assertTrue(ctx.isStatus());
        msgTracer.publisherSend();
        msgTracer.publisherReceive(MsgTracer.MSG_RESULT_SUCCESS);

        String line = TracerLogs.awaitLine("msg-pub-digest.log", ctx.getTraceId(), "TP_PUB");
        // Counting from 0: cols[1] is the app, [7] the event code, [9] the result "00", [10] the
        // size 12 written as "12B", and [12] the status.
        String[] cols = line.split(",");
        assertEquals("pubApp", cols[1]);
        assertEquals("EC_PUB", cols[7]);
        assertEquals("00", cols[9]);
        assertEquals("12B", cols[10]);
        assertEquals("true", cols[12]);
        // publisherReceive has already removed the context from the thread.
        assertNull(AbstractLogContext.get());
        TracerLogs.awaitLine("msg-pub-stat.log", "pubApp,TP_PUB,EC_PUB,GID_PUB,1,", ",Y,F");
    }

    @Test
    public void subscribeContinuesTheTraceOfTheMessage() throws Exception {
        MsgTracer msgTracer = TracerFactory.getMsgTracer();
        // rootStart is used only to get a well-formed new trace id.
        String traceId = SofaTracerSpanContext.rootStart().getTraceId();
        Map<String, String> ctxMap = new HashMap<String, String>();
        ctxMap.put(AbstractLogContext.TRACE_ID_KEY, traceId);
        ctxMap.put(AbstractLogContext.RPC_ID_KEY, "0.1.2");
        ctxMap.put(AbstractLogContext.PEN_ATTRS_KEY, "uid=u42&");
        msgTracer.setLogContext(ctxMap);
        MsgLogContext ctx = msgTracer.subscriberReceive();
        ctx.setCurrentApp("subApp");
        ctx.setTopic("TP_SUB");
        ctx.setEventCode("EC_SUB");
        ctx.setSubGroupId("GID_SUB");
        // The subscriber context reuses the incoming rpc id 0.1.2 instead of creating a child id.
        assertEquals("0.1.2", msgTracer.getLogContext().getRpcId());
        msgTracer.subscriberMsgProcessed(MsgTracer.MSG_RESULT_FAILED);

        String line = TracerLogs.awaitLine("msg-sub-digest.log", traceId + ",0.1.2");
        assertTrue(line, line.contains("subApp") && line.contains("TP_SUB") && line.contains("uid=u42&"));
        assertNull(AbstractLogContext.get());
        // MSG_RESULT_FAILED leads to N in the subscribe stat line.
        TracerLogs.awaitLine("msg-sub-stat.log", "subApp,TP_SUB,EC_SUB,GID_SUB,1,", ",N,F");
    }
}
