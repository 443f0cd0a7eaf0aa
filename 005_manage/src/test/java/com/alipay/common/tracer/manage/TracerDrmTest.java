/*
 * Starts the tracer-manage Spring context with DRM start values set as system properties: zdal
 * digest threshold 100000, stat cycle 3600 s, and method tracing for TracedFacade.call. The tests
 * then push changes with DRMClient.update and look for their effect in the log files. dbCall gives
 * each db call a table name built from a fresh trace id, so a log can be searched for that one
 * call. Both tests share the one context and the values pushed into it.
 */
package com.alipay.common.tracer.manage;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ZdalDbLogContext;
import com.alipay.common.tracer.tracer.RpcTracer;
import com.alipay.drm.client.DRMClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * TracerDrm started by its Spring context: values given at registration and pushed later change what the tracers
 * write. The surefire configuration sets logging.path and ztrace.log.dir (method tracing).
 */
public class TracerDrmTest {

    /**
     * Serves both as the resource id passed to update and as the middle part of the
     * drm.<ID>.<attribute> property names.
     */
    private static final String                ID = "com.alipay.common.tracer.manage.TracerDrm";
    private static ClassPathXmlApplicationContext context;
    /**
     * Incremented by each dbCall and added into the time-derived trace id, so calls made close
     * together still differ.
     */
    private static long                        seq;

    @BeforeClass
    public static void start() {
        // These must be set before the context is built below, because they supply the values
        // given at registration.
        System.setProperty("drm." + ID + ".zdalDbDigestLogThreshold", "100000");
        System.setProperty("drm." + ID + ".statCycleTime", "3600");
        System.setProperty("drm." + ID + ".rpcTracingMethods", "serviceName=com.test.TracedFacade,methodName=call");
        context = new ClassPathXmlApplicationContext("tracer-manage.xml");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void registeredAndPushedValuesChangeTheTracers() throws Exception {
        // Under the start threshold of 100000, this fast call is expected to stay out of the
        // digest.
        String underThreshold = dbCall();
        // With a threshold of 0, the next call is expected to be written.
        DRMClient.getInstance().update(ID, "zdalDbDigestLogThreshold", "0");
        String written = dbCall();
        DRMClient.getInstance().update(ID, "disableMiddlewareDigestLog", "true");
        String switchedOff = dbCall();
        DRMClient.getInstance().update(ID, "disableMiddlewareDigestLog", "false");
        String switchedOn = dbCall();

        String digest = read(TracerLogEnum.ZDAL_DB_DIGEST.getDefaultLogName());
        assertFalse(digest.contains(underThreshold));
        assertTrue(digest.contains(written));
        assertFalse(digest.contains(switchedOff));
        assertTrue(digest.contains(switchedOn));

        // the stat of the switched-off call is still counted; it is written once the cycle is pushed down to 1 s
        String stat = TracerLogEnum.ZDAL_DB_STAT.getDefaultLogName();
        // With the cycle still at 3600 s, the stat of the switched-off call has not been flushed
        // yet.
        assertFalse(read(stat).contains(switchedOff));
        DRMClient.getInstance().update(ID, "statCycleTime", "1");
        // Polls at most 30 times, 100 ms apart, so about 3 s, for the stat line once the cycle is
        // 1 s.
        for (int i = 0; i < 30 && !read(stat).contains(switchedOff); i++) {
            Thread.sleep(100);
        }
        // The line must show the table, the db type and a count of 1.
        assertTrue(read(stat).contains(switchedOff + ",mysql,1,"));
    }

    @Test
    public void methodTracingAroundTracedRpc() throws Exception {
        // ztrace.log may already hold lines from earlier tests or runs, so the counts are taken
        // relative to this size.
        int before = ztrace().size();
        // The configured service name has no :1.0 suffix, yet this call is expected to be traced.
        rpc("com.test.TracedFacade:1.0");
        List<String> lines = ztrace();
        // Exactly two new lines, a start and a stop, each ending with the calling thread name
        // main.
        assertEquals(before + 2, lines.size());
        assertTrue(lines.get(before).endsWith(",main,start"));
        assertTrue(lines.get(before + 1).endsWith(",main,stop"));
        assertTrue(read(TracerLogEnum.RPC_SERVER_DIGEST.getDefaultLogName()).contains("com.test.TracedFacade:1.0"));

        // Neither this unconfigured service nor the traced one while tracing is disabled may add
        // lines; the size check below proves both.
        rpc("com.test.OtherFacade:1.0");
        DRMClient.getInstance().update(ID, "disableMethodTracing", "true");
        rpc("com.test.TracedFacade:1.0");
        DRMClient.getInstance().update(ID, "disableMethodTracing", "false");
        assertEquals(before + 2, ztrace().size());
    }

    /** a fast, successful db call under an upstream request whose trace is not sampled; returns its table name */
    private static String dbCall() {
        // Prints the value as at least 24 hex digits, zero padded, then a literal 1. For example,
        // 255 gives 0000000000000000000000ff1.
        String traceId = String.format("%024x1", System.nanoTime() * 100 + seq++);
        Map<String, String> upstream = new HashMap<String, String>();
        upstream.put(AbstractLogContext.TRACE_ID_KEY, traceId);
        upstream.put(AbstractLogContext.RPC_ID_KEY, "0");
        upstream.put(AbstractLogContext.PEN_SYS_ATTRS_KEY, "samp=false");
        // Installs the upstream map as the thread's context, so the db call below runs under that
        // trace.
        TracerFactory.getRpcTracer().setLogContext(upstream);
        String table = "t_" + traceId;
        ZdalDbLogContext db = TracerFactory.getZdalDbTracer().requestReceive();
        db.setTableName(table);
        db.setDbType("mysql");
        TracerFactory.getZdalDbTracer().requestProcessed("success");
        // Drops the thread's context so the next call starts from a fresh upstream.
        AbstractLogContext.set(null);
        return table;
    }

    private static void rpc(String service) {
        RpcTracer tracer = TracerFactory.getRpcTracer();
        tracer.serverRecv(service, "call");
        tracer.serverReturn(RpcTracer.RPC_RESULT_SUCCESS);
        // Leaves the thread without a context for the next rpc or dbCall.
        AbstractLogContext.set(null);
    }

    private static List<String> ztrace() throws Exception {
        File file = new File(System.getProperty("ztrace.log.dir"), "ztrace.log");
        // A missing file counts as empty, so before is 0 on a first run.
        return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String> emptyList();
    }

    private static String read(String logName) throws Exception {
        File file = new File(System.getProperty("logging.path") + "/tracelog", logName);
        // A missing log reads as an empty string, so every contains check on it is false.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }
}
