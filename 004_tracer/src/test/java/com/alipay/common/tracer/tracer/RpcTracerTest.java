/*
 * Covers RPC tracing on one thread. A client call is made, and its context map is captured after
 * clientSend. The map is then given back to setLogContext as if it had arrived on the server host,
 * and the server continues the trace and baggage. Another test checks that the scheduler tracer
 * exports both baggages. A third sends client and server errors to middleware_error.log and a
 * profile entry to rpc-profile.log.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.util.RpcErrorType;
import org.junit.After;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RpcTracerTest {

    @After
    public void clear() {
        TracerLogs.clearContext();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clientCallIsContinuedByTheServer() throws Exception {
        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext client = rpcTracer.startRpc("com.foo.FooService:1.0", "sayHi");
        client.setCurrentApp("clientApp");
        client.setTargetApp("serverApp");
        client.addPenetrateAttribute("uid", "u7");
        rpcTracer.clientSend();
        // Captured between send and receive, while the client context is still current. After
        // clientRecv the thread holds no context, as the next assert shows.
        Map<String, String> wire = (Map<String, String>) rpcTracer.currentRpcContext();
        rpcTracer.clientRecv(RpcTracer.RPC_RESULT_SUCCESS);
        assertNull(AbstractLogContext.get());
        String traceId = client.getTraceId();
        String record = TracerLogs.awaitLine("rpc-client-digest.log", "clientApp," + traceId + ",0,com.foo.FooService:1.0,sayHi,");
        // one line a record, ending with its baggage
        assertTrue(record, record.endsWith(",uid=u7&"));
        // No line may start with a comma; each record begins with the app, which shows records are
        // not broken across lines.
        for (String line : TracerLogs.lines("rpc-client-digest.log")) {
            assertFalse(line, line.startsWith(","));
        }
        TracerLogs.awaitLine("rpc-client-stat.log", "clientApp,serverApp,com.foo.FooService:1.0,sayHi,1,", ",Y,F");

        // the server side, as if on the other host
        wire.put("sofaCallerApp", "clientApp");
        rpcTracer.setLogContext(wire);
        RpcLogContext server = rpcTracer.serverRecv("com.foo.FooService:1.0", "sayHi");
        server.setCurrentApp("serverApp");
        assertEquals("u7", server.getPenetrateAttribute("uid"));
        rpcTracer.serverReturn(RpcTracer.RPC_RESULT_BIZ_FAILED);
        String line = TracerLogs.awaitLine("rpc-server-digest.log", "serverApp," + traceId + ",0,com.foo.FooService:1.0,sayHi,");
        // Column 9 of the server digest, counting from 0, is the caller app.
        assertEquals("clientApp", line.split(",")[9]);
        // RPC_RESULT_BIZ_FAILED leads to N in the server stat line.
        TracerLogs.awaitLine("rpc-server-stat.log", "com.foo.FooService:1.0,sayHi", ",N,F");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void schedulerHandsOnTheCurrentRpcContextWithBothBaggages() {
        RpcLogContext ctx = TracerFactory.getRpcTracer().serverRecv("com.foo.FooService:1.0", "job");
        ctx.addPenetrateAttribute("uid", "u7");
        ctx.addPenetrateSystemAttr("zone", "gz00a");
        // The exported map holds the trace id under sofaTraceId, and each baggage is encoded as
        // key=value&.
        Map<String, String> wire = (Map<String, String>) TracerFactory.getSchedulerTracer().currentRpcContext();
        assertEquals(ctx.getTraceId(), wire.get("sofaTraceId"));
        assertEquals("uid=u7&", wire.get(AbstractLogContext.PEN_ATTRS_KEY));
        assertEquals("zone=gz00a&", wire.get(AbstractLogContext.PEN_SYS_ATTRS_KEY));
    }

    @Test
    public void errorsAndProfileGoToTheirLogs() throws Exception {
        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext client = rpcTracer.startRpc("com.foo.BarService:1.0", "pay");
        rpcTracer.clientSend();
        // The parameter types are written as "paramTypes=java.lang.String|int&".
        rpcTracer.reportClientError(new Object[] { String.class, int.class },
            new IllegalStateException("boom"), RpcErrorType.TIMEOUT_ERROR, "barApp");
        // The profile line holds the trace id, rpc id 0, the code and the message.
        rpcTracer.profile("TR", "serialize done");
        // clientRecv was never called, so the client context is still current and popLogContext
        // returns that same object.
        assertSame(client, rpcTracer.popLogContext());
        String traceId = client.getTraceId();
        String line = TracerLogs.awaitLine("middleware_error.log", traceId, "timeout_error,RPC,barApp");
        assertEquals(line, true, line.contains("paramTypes=java.lang.String|int&")
                                 && line.contains("java.lang.IllegalStateException: boom"));
        TracerLogs.awaitLine("rpc-profile.log", traceId + ",0,TR,serialize done");

        // server side without an incoming context starts a new trace
        RpcLogContext server = rpcTracer.serverRecv("com.foo.BarService:1.0", "pay");
        server.setCallerApp("callerApp");
        rpcTracer.reportServerError(null, new RuntimeException("bad request"),
            RpcErrorType.BIZ_ERROR, "serverApp");
        rpcTracer.serverReturn(RpcTracer.RPC_RESULT_RPC_FAILED);
        line = TracerLogs.awaitLine("middleware_error.log", server.getTraceId(), "biz_error,RPC,serverApp");
        // The caller app set on the server context appears in the error line as
        // "callerApp=callerApp&".
        assertEquals(line, true, line.contains("callerApp=callerApp&")
                                 && line.contains("java.lang.RuntimeException: bad request"));
    }
}
