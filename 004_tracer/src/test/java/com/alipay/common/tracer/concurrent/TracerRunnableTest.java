/*
 * Checks that TracerRunnable and TracerCallable carry the submitting thread's trace into a pool
 * thread. Worker code sees the caller's trace id. An exception thrown from doRun or doCall reaches
 * the Future as a BizRuntimeException and is also written to biz_fail.log. RPC calls started by
 * workers and by the parent each get a distinct rpc id.
 */
package com.alipay.common.tracer.concurrent;

import com.alipay.common.tracer.BizRuntimeException;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.tracer.RpcTracer;
import com.alipay.common.tracer.util.TracerContextUtil;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TracerRunnableTest {

    /**
     * A single worker thread runs every submitted task in order on the same thread. It is shut
     * down after each test so no task outlives it.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @After
    public void clear() {
        pool.shutdownNow();
        TracerLogs.clearContext();
    }

    @Test
    public void workersRunInTheTraceAndReportTheirErrors() throws Exception {
        RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        RpcLogContext ctx = rpcTracer.serverRecv("svc", "m");
        ctx.setCurrentApp("workerApp");
        // An array is used because the anonymous tasks can capture only final locals. The main
        // thread reads the slots only after Future.get, which makes the workers' writes visible to
        // it.
        final String[] seen = new String[2];

        Future<?> run = pool.submit(new TracerRunnable() {
            @Override
            public void doRun() {
                seen[0] = TracerContextUtil.getTraceId();
                // An unchecked exception from doRun must come back through the Future.
                throw new IllegalArgumentException("runnable failed");
            }
        });
        Future<String> call = pool.submit(new TracerCallable<String>() {
            @Override
            public String doCall() throws Exception {
                seen[1] = TracerContextUtil.getTraceId();
                // A checked exception from doCall is wrapped the same way as the unchecked one.
                throw new java.io.IOException("callable failed");
            }
        });
        // Both futures must fail, and in each case the cause is BizRuntimeException whatever the
        // original exception type.
        for (Future<?> f : new Future<?>[] { run, call }) {
            try {
                f.get();
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof BizRuntimeException);
            }
        }
        assertEquals(ctx.getTraceId(), seen[0]);
        assertEquals(ctx.getTraceId(), seen[1]);
        // The biz_fail line carries the app set on the parent context, the parent's trace id, the
        // error type and the original exception's class and message.
        TracerLogs.awaitLine("biz_fail.log", "workerApp," + ctx.getTraceId(), "biz_error",
            "java.lang.IllegalArgumentException: runnable failed");
        TracerLogs.awaitLine("biz_fail.log", "workerApp," + ctx.getTraceId(), "biz_error",
            "java.io.IOException: callable failed");
    }

    @Test
    public void childCallsFromWorkersAndParentGetDistinctRpcIds() throws Exception {
        final RpcTracer rpcTracer = TracerFactory.getRpcTracer();
        // This server context is the parent from which both workers and the later parent call
        // derive their rpc ids.
        rpcTracer.serverRecv("svc", "m");
        final String[] ids = new String[3];
        Future<?>[] runs = new Future<?>[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            runs[i] = pool.submit(new TracerRunnable() {
                @Override
                public void doRun() {
                    // Each worker starts a nested call, records its rpc id, and then completes the
                    // send and receive so the call is finished on the worker thread.
                    ids[n] = rpcTracer.startRpc("nested", "call").getRpcId();
                    rpcTracer.clientSend();
                    rpcTracer.clientRecv(RpcTracer.RPC_RESULT_SUCCESS);
                }
            });
        }
        // Both workers must finish before the parent starts its own call.
        for (Future<?> run : runs) {
            run.get();
        }
        ids[2] = rpcTracer.startRpc("nested", "call").getRpcId();
        // The set has size 3 only if all three rpc ids differ; on failure the message lists them.
        assertEquals(Arrays.toString(ids), 3, new HashSet<String>(Arrays.asList(ids)).size());
    }
}
