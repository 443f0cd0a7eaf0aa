/*
 * ErrorTracer.reportError writes one line per error to the log of the given CommonTracer.
 * Parameters appear as key=value&, and the exception with its stack is flattened into that single
 * line with commas escaped. When an RPC context is passed, the line begins with the app, trace id
 * and rpc id, and a context marked "mark=T" is written to the shadow copy of the log instead.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.RpcLogContext;
import org.junit.After;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ErrorTracerTest {

    @After
    public void clear() {
        TracerLogs.clearContext();
    }

    @Test
    public void oneLinePerErrorInTheCommonTracerLog() throws Exception {
        CommonTracer commonTracer = TracerFactory.getCommonTracer("order-error.log", '7',
            "'.'yyyy-MM-dd", "7");
        // No context is passed, so the app, trace id and rpc id columns are empty, as in ",,,".
        ErrorTracer.reportError(commonTracer, null, '7', "order_error",
            Collections.singletonMap("orderId", "o-1"), new IllegalStateException("no stock, sorry"));
        String line = TracerLogs.awaitLine("order-error.log", "order_error,,,orderId=o-1&,");
        // The comma in the message is escaped to %2C, and the stack frames follow on the same
        // line.
        assertTrue(line, line.contains("java.lang.IllegalStateException: no stock%2C sorry  at "));
        // Splitting on a carriage return yields one piece, so the stack trace adds no line breaks.
        assertEquals(1, line.split("\r").length);

        // inside a trace the line carries its trace id; a load-test trace goes to the shadow file
        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext ctx = rpcTracer.serverRecv("svc", "m");
        ctx.setCurrentApp("orderApp");
        ctx.addPenetrateAttribute("mark", "T");
        // An empty parameter map and a null exception are still reported.
        ErrorTracer.reportError(commonTracer, ctx, '7', "order_error",
            Collections.<String, String> emptyMap(), null);
        TracerLogs.awaitLine("shadow/order-error.log", "orderApp," + ctx.getTraceId() + ",0,order_error");
    }
}
