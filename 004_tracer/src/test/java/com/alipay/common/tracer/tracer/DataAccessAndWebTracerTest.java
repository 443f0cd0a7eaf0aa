/*
 * For each zdal family, threshold() makes three calls to show how the digest threshold works. A
 * fast success under a high threshold is left out of the digest. A failure is written, and so is a
 * success once the threshold is set to 0. Every call runs under a context made by upstream(),
 * whose unique trace id is the marker searched for in the logs. AbstractLogContext.set(null) after
 * each call removes the thread's context so the next call starts without a parent. The second test
 * drives the mvc, scheduler, rest and rpc2jvm tracers and checks the order of columns in their
 * digest and stat lines. Stat lines are awaited last because they are written on a timer.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.context.SofaRestLogContext;
import com.alipay.common.tracer.context.ZQueueLogContext;
import com.alipay.common.tracer.context.ZdalHbaseLogContext;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Data access, cache, web, scheduler, rest and rpc2jvm tracers: the digest and stat lines they write. */
public class DataAccessAndWebTracerTest {

    /**
     * Added to nanoTime so that two trace ids made in the same nanosecond still differ. Being
     * static, it keeps growing across both tests.
     */
    private static long seq;

    @Test
    public void dataAccessAndCacheTracersHonourDigestThreshold() throws Exception {
        // not configured yet: the thresholds the tracers apply
        assertEquals(3, TracerConfiguration.getZdalDbDigestThreshold());
        assertEquals(0, TracerConfiguration.getZdalHbaseDigestThreshold());
        // zdal families: a fast success under the threshold is dropped, a failure or a success at threshold 0 is written
        String db = threshold("zdal_db_digest_log_threshold", TracerLogEnum.ZDAL_DB_DIGEST, "success", (m, rc) -> {
            TracerFactory.getZdalDbTracer().requestReceive().setTableName(m);
            TracerFactory.getZdalDbTracer().requestProcessed(rc);
        });
        String tair = threshold("zdal_tair_digest_log_threshold", TracerLogEnum.ZDAL_TAIR_DIGEST, "success", (m, rc) -> {
            TracerFactory.getZdalTairTracer().requestReceive().setLogicTairName(m);
            TracerFactory.getZdalTairTracer().requestProcessed(rc);
        });
        String ocs = threshold("zdal_ocs_digest_log_threshold", TracerLogEnum.ZDAL_OCS_DIGEST, "success", (m, rc) -> {
            TracerFactory.getZdalOcsTracer().requestReceive().setUser(m);
            TracerFactory.getZdalOcsTracer().requestProcessed(rc);
        });
        String oss = threshold("zdal_oss_digest_log_threshold", TracerLogEnum.ZDAL_OSS_DIGEST, "success", (m, rc) -> {
            TracerFactory.getZdalOssTracer().requestReceive().setBucketName(m);
            TracerFactory.getZdalOssTracer().requestProcessed(rc);
        });
        String ots = threshold("zdal_ots_digest_log_threshold", TracerLogEnum.ZDAL_OTS_DIGEST, "success", (m, rc) -> {
            TracerFactory.getZdalOtsTracer().requestReceive().setBucketName(m);
            TracerFactory.getZdalOtsTracer().requestProcessed(rc);
        });
        String hbase = threshold("zdal_hbase_digest_log_threshold", TracerLogEnum.ZDAL_HBASE_DIGEST, "success", (m, rc) -> {
            TracerFactory.getZdalHbaseTracer().requestReceive().setTableName(m);
            TracerFactory.getZdalHbaseTracer().requestProcessed(rc);
        });
        // calls of one table and method count under one stat key, whatever their arguments
        ZdalHbaseLogContext get1 = TracerFactory.getZdalHbaseTracer().requestReceive();
        get1.setTableName("t_user");
        get1.setMethod("get");
        get1.setArgumentList("row1");
        // The clone keeps the table and method; only the argument list is changed.
        ZdalHbaseLogContext get2 = (ZdalHbaseLogContext) get1.cloneInstance();
        get2.setArgumentList("row2");
        // Equal stat keys mean the arguments do not split the statistics.
        assertEquals(get1.getStatKey(), get2.getStatKey());
        // Removes the unfinished hbase context from the thread before the next call.
        AbstractLogContext.set(null);

        // zcache has no threshold step; one success under a fresh marker is enough.
        String cache = upstream();
        TracerFactory.getZcacheTracer().requestReceive().setLogicalTairName(cache);
        TracerFactory.getZcacheTracer().requestProcessed("success");
        AbstractLogContext.set(null);
        TracerLogs.awaitLine(TracerLogEnum.ZCACHE_DIGEST.getDefaultLogName(), cache);

        String queue = upstream();
        // Publish side: startMsg creates a child of the upstream context with rpc id "0", which
        // gives the message rpc id 0.1.
        ZQueueLogContext pub = TracerFactory.getZQueueTracer().startMsg();
        pub.setQueueName(queue);
        TracerFactory.getZQueueTracer().publisherReceive("Y");
        AbstractLogContext.set(null);
        // Simulates the consumer receiving the message: it takes the publisher's trace id and the
        // message's rpc id 0.1, so both the pub and sub digests contain "marker,0.1,".
        Map<String, String> received = new HashMap<String, String>();
        received.put(AbstractLogContext.TRACE_ID_KEY, queue);
        received.put(AbstractLogContext.RPC_ID_KEY, "0.1");
        TracerFactory.getZQueueTracer().setLogContext(received);
        TracerFactory.getZQueueTracer().subscriberReceive().setQueueName(queue);
        TracerFactory.getZQueueTracer().subscriberMsgProcessed("Y");
        AbstractLogContext.set(null);
        TracerLogs.awaitLine(TracerLogEnum.ZQUEUE_PUB_DIGEST.getDefaultLogName(), queue + ",0.1,");
        TracerLogs.awaitLine(TracerLogEnum.ZQUEUE_SUB_DIGEST.getDefaultLogName(), queue + ",0.1,");

        // Stat lines are checked only after all digests because they are flushed on the stat
        // interval; awaitLine polls for up to 5 seconds.
        TracerLogs.awaitLine(TracerLogEnum.ZDAL_DB_STAT.getDefaultLogName(), db);
        TracerLogs.awaitLine(TracerLogEnum.ZDAL_TAIR_STAT.getDefaultLogName(), tair);
        TracerLogs.awaitLine(TracerLogEnum.ZDAL_OCS_STAT.getDefaultLogName(), ocs);
        TracerLogs.awaitLine(TracerLogEnum.ZDAL_OSS_STAT.getDefaultLogName(), oss);
        TracerLogs.awaitLine(TracerLogEnum.ZDAL_OTS_STAT.getDefaultLogName(), ots);
        TracerLogs.awaitLine(TracerLogEnum.ZDAL_HBASE_STAT.getDefaultLogName(), hbase);
        TracerLogs.awaitLine(TracerLogEnum.ZCACHE_STAT.getDefaultLogName(), cache);
        TracerLogs.awaitLine(TracerLogEnum.ZQUEUE_PUB_STAT.getDefaultLogName(), queue);
        TracerLogs.awaitLine(TracerLogEnum.ZQUEUE_SUB_STAT.getDefaultLogName(), queue);
    }

    @Test
    public void mvcSchedulerRestAndRpc2JvmTracing() throws Exception {
        // The nanoTime suffix makes the url unique, so it matches only lines from this run.
        String url = "/test/" + System.nanoTime();
        SofaMvcLogContext mvc = TracerFactory.getSofaMvcTracer().requestReceive();
        mvc.setUrl(url);
        mvc.setMethod("GET");
        TracerFactory.getSofaMvcTracer().requestProcessed("200");
        AbstractLogContext.set(null);
        // Mvc digest columns: url, method, then the result code.
        TracerLogs.awaitLine(TracerLogEnum.SOFA_MVC_DIGEST.getDefaultLogName(), url + ",GET,200,");

        String layer = "layer" + System.nanoTime();
        // The send pair writes the send digest; receiveRequest followed by requestProcessed writes
        // the receive digest.
        TracerFactory.getSchedulerTracer().sendRequest().setSchedulerLayer(layer);
        TracerFactory.getSchedulerTracer().sendDone();
        SchedulerLogContext task = TracerFactory.getSchedulerTracer().receiveRequest();
        task.setSchedulerLayer(layer);
        TracerFactory.getSchedulerTracer().requestProcessed();
        AbstractLogContext.set(null);
        TracerLogs.awaitLine(TracerLogEnum.SCHEDULER_SEND_DIGEST.getDefaultLogName(), layer);
        TracerLogs.awaitLine(TracerLogEnum.SCHEDULER_RECEIVE_DIGEST.getDefaultLogName(), layer);

        // A client rest call followed by a server one on the same thread. The server sets only url
        // and fromApp.
        SofaRestLogContext client = TracerFactory.getSofaRestTracer().clientSend();
        client.setUrl(url);
        client.setMethod("POST");
        TracerFactory.getSofaRestTracer().clientRecv("200");
        SofaRestLogContext server = TracerFactory.getSofaRestTracer().requestReceive();
        server.setUrl(url);
        server.setFromApp("caller");
        TracerFactory.getSofaRestTracer().requestProcessed("500");
        AbstractLogContext.set(null);
        TracerLogs.awaitLine(TracerLogEnum.SOFA_REST_CLIENT_DIGEST.getDefaultLogName(), url + ",POST,");
        // The empty fields around "caller" are columns this server context never set.
        TracerLogs.awaitLine(TracerLogEnum.SOFA_REST_SERVER_DIGEST.getDefaultLogName(), url + ",,caller,,500,");

        String service = "com.test.Facade" + System.nanoTime();
        // Arguments in order: app, service, method, target, matching the stat key
        // "app,target,service,call".
        TracerFactory.getRpc2JvmTracer().invokeStart("app", service, "call", "target");
        TracerFactory.getRpc2JvmTracer().invokeReturn();
        AbstractLogContext.set(null);
        TracerLogs.awaitLine(TracerLogEnum.RPC_2_JVM_DIGEST.getDefaultLogName(), service + ",call,target,");

        // Each stat line counts 1 call for its key. The key columns differ by family; for example,
        // the rest server key starts with the caller, then an empty field, then the url.
        TracerLogs.awaitLine(TracerLogEnum.SOFA_MVC_STAT.getDefaultLogName(), url + ",GET,1,");
        TracerLogs.awaitLine(TracerLogEnum.SCHEDULER_SEND_STAT.getDefaultLogName(), layer + ",1,");
        TracerLogs.awaitLine(TracerLogEnum.SCHEDULER_RECEIVE_STAT.getDefaultLogName(), layer + ",1,");
        TracerLogs.awaitLine(TracerLogEnum.SOFA_REST_CLIENT_STAT.getDefaultLogName(), url + ",1,");
        TracerLogs.awaitLine(TracerLogEnum.SOFA_REST_SERVER_STAT.getDefaultLogName(), "caller,," + url + ",1,");
        TracerLogs.awaitLine(TracerLogEnum.RPC_2_JVM_STAT.getDefaultLogName(), "app,target," + service + ",call,1,");
    }

    /** three calls of one zdal family under an upstream context; returns the marker of the written success */
    private static String threshold(String key, TracerLogEnum digest, String success,
                                    BiConsumer<String, String> call) throws Exception {
        // A threshold high enough that the fast call falls under it.
        TracerConfiguration.setProperty(key, 100000);
        String fastSuccess = upstream();
        // A fast success; it must be absent from the digest.
        call.accept(fastSuccess, success);
        AbstractLogContext.set(null);
        String failure = upstream();
        // A failure is expected in the digest even under the high threshold.
        call.accept(failure, "failed");
        AbstractLogContext.set(null);
        // With a threshold of 0, the next success is written.
        TracerConfiguration.setProperty(key, 0);
        String written = upstream();
        call.accept(written, success);
        AbstractLogContext.set(null);
        // Rpc id 0.1 is the first child of the upstream context's rpc id "0".
        TracerLogs.awaitLine(digest.getDefaultLogName(), failure + ",0.1,");
        TracerLogs.awaitLine(digest.getDefaultLogName(), written + ",0.1,");
        // Searches the whole file text, so the dropped marker must not appear in any line.
        assertFalse(TracerLogs.lines(digest.getDefaultLogName()).toString().contains(fastSuccess));
        // Only the written success is returned, as the marker to look for in the stat log.
        return written;
    }

    /** an upstream request context whose trace id is not sampled by the threshold rule (25th char not '0') */
    private static String upstream() {
        // Zero-pads the hex counter to 24 digits and appends a literal '1', giving 25 characters.
        // For example, a value of 255 gives "0000000000000000000000ff1", whose 25th character is
        // '1'.
        String traceId = String.format("%024x1", System.nanoTime() * 100 + seq++);
        Map<String, String> ctx = new HashMap<String, String>();
        ctx.put(AbstractLogContext.TRACE_ID_KEY, traceId);
        ctx.put(AbstractLogContext.RPC_ID_KEY, "0");
        // Installs the map as the thread's context through the rpc tracer, so the next tracer call
        // is a child of this trace.
        TracerFactory.getRpcTracer().setLogContext(ctx);
        return traceId;
    }
}
