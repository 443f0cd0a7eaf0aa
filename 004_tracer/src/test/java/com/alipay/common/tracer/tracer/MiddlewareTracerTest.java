package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogEnum;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.context.SofaRestLogContext;
import com.alipay.common.tracer.context.ZQueueLogContext;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Data access, cache, web, scheduler, rest and rpc2jvm tracers: the digest and stat lines they write. */
public class MiddlewareTracerTest {

    static {
        if (System.getProperty("logging.path") == null) {
            System.setProperty("logging.path", new File("target/test-logs").getAbsolutePath());
        }
    }

    private static long seq;

    @Test
    public void dataAccessAndCacheTracersHonourDigestThreshold() throws Exception {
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

        String cache = upstream();
        TracerFactory.getZcacheTracer().requestReceive().setLogicalTairName(cache);
        TracerFactory.getZcacheTracer().requestProcessed("success");
        AbstractLogContext.set(null);
        assertTrue(log(TracerLogEnum.ZCACHE_DIGEST).contains(cache));

        String queue = upstream();
        ZQueueLogContext pub = TracerFactory.getZQueueTracer().startMsg();
        pub.setQueueName(queue);
        TracerFactory.getZQueueTracer().publisherReceive("Y");
        AbstractLogContext.set(null);
        Map<String, String> received = new HashMap<String, String>();
        received.put(AbstractLogContext.TRACE_ID_KEY, queue);
        received.put(AbstractLogContext.RPC_ID_KEY, "0.1");
        TracerFactory.getZQueueTracer().setLogContext(received);
        TracerFactory.getZQueueTracer().subscriberReceive().setQueueName(queue);
        TracerFactory.getZQueueTracer().subscriberMsgProcessed("Y");
        AbstractLogContext.set(null);
        assertTrue(log(TracerLogEnum.ZQUEUE_PUB_DIGEST).contains(queue + ",0.1,"));
        assertTrue(log(TracerLogEnum.ZQUEUE_SUB_DIGEST).contains(queue + ",0.1,"));

        awaitStat(TracerLogEnum.ZDAL_DB_STAT, db);
        awaitStat(TracerLogEnum.ZDAL_TAIR_STAT, tair);
        awaitStat(TracerLogEnum.ZDAL_OCS_STAT, ocs);
        awaitStat(TracerLogEnum.ZDAL_OSS_STAT, oss);
        awaitStat(TracerLogEnum.ZDAL_OTS_STAT, ots);
        awaitStat(TracerLogEnum.ZDAL_HBASE_STAT, hbase);
        awaitStat(TracerLogEnum.ZCACHE_STAT, cache);
        awaitStat(TracerLogEnum.ZQUEUE_PUB_STAT, queue);
        awaitStat(TracerLogEnum.ZQUEUE_SUB_STAT, queue);
    }

    @Test
    public void mvcSchedulerRestAndRpc2JvmTracing() throws Exception {
        String url = "/test/" + System.nanoTime();
        SofaMvcLogContext mvc = TracerFactory.getSofaMvcTracer().requestReceive();
        mvc.setUrl(url);
        mvc.setMethod("GET");
        TracerFactory.getSofaMvcTracer().requestProcessed("200");
        AbstractLogContext.set(null);
        assertTrue(log(TracerLogEnum.SOFA_MVC_DIGEST).contains(url + ",GET,200,"));

        String layer = "layer" + System.nanoTime();
        TracerFactory.getSchedulerTracer().sendRequest().setSchedulerLayer(layer);
        TracerFactory.getSchedulerTracer().sendDone();
        SchedulerLogContext task = TracerFactory.getSchedulerTracer().receiveRequest();
        task.setSchedulerLayer(layer);
        TracerFactory.getSchedulerTracer().requestProcessed();
        AbstractLogContext.set(null);
        assertTrue(log(TracerLogEnum.SCHEDULER_SEND_DIGEST).contains(layer));
        assertTrue(log(TracerLogEnum.SCHEDULER_RECEIVE_DIGEST).contains(layer));

        SofaRestLogContext client = TracerFactory.getSofaRestTracer().clientSend();
        client.setUrl(url);
        client.setMethod("POST");
        TracerFactory.getSofaRestTracer().clientRecv("200");
        SofaRestLogContext server = TracerFactory.getSofaRestTracer().requestReceive();
        server.setUrl(url);
        server.setFromApp("caller");
        TracerFactory.getSofaRestTracer().requestProcessed("500");
        AbstractLogContext.set(null);
        assertTrue(log(TracerLogEnum.SOFA_REST_CLIENT_DIGEST).contains(url + ",POST,"));
        assertTrue(log(TracerLogEnum.SOFA_REST_SERVER_DIGEST).contains(url + ",,caller,,500,"));

        String service = "com.test.Facade" + System.nanoTime();
        TracerFactory.getRpc2JvmTracer().invokeStart("app", service, "call", "target");
        TracerFactory.getRpc2JvmTracer().invokeReturn();
        AbstractLogContext.set(null);
        assertTrue(log(TracerLogEnum.RPC_2_JVM_DIGEST).contains(service + ",call,target,"));

        awaitStat(TracerLogEnum.SOFA_MVC_STAT, url + ",GET,1,");
        awaitStat(TracerLogEnum.SCHEDULER_SEND_STAT, layer + ",1,");
        awaitStat(TracerLogEnum.SCHEDULER_RECEIVE_STAT, layer + ",1,");
        awaitStat(TracerLogEnum.SOFA_REST_CLIENT_STAT, url + ",1,");
        awaitStat(TracerLogEnum.SOFA_REST_SERVER_STAT, "caller,," + url + ",1,");
        awaitStat(TracerLogEnum.RPC_2_JVM_STAT, "app,target," + service + ",call,1,");
    }

    /** three calls of one zdal family under an upstream context; returns the marker of the written success */
    private static String threshold(String key, TracerLogEnum digest, String success,
                                    BiConsumer<String, String> call) throws Exception {
        TracerConfiguration.setProperty(key, 100000);
        String fastSuccess = upstream();
        call.accept(fastSuccess, success);
        AbstractLogContext.set(null);
        String failure = upstream();
        call.accept(failure, "failed");
        AbstractLogContext.set(null);
        TracerConfiguration.setProperty(key, 0);
        String written = upstream();
        call.accept(written, success);
        AbstractLogContext.set(null);
        String log = log(digest);
        assertFalse(log.contains(fastSuccess));
        assertTrue(log.contains(failure + ",0.1,"));
        assertTrue(log.contains(written + ",0.1,"));
        return written;
    }

    /** an upstream request context whose trace id is not sampled by the threshold rule (25th char not '0') */
    private static String upstream() {
        String traceId = String.format("%024x1", System.nanoTime() * 100 + seq++);
        Map<String, String> ctx = new HashMap<String, String>();
        ctx.put(AbstractLogContext.TRACE_ID_KEY, traceId);
        ctx.put(AbstractLogContext.RPC_ID_KEY, "0");
        TracerFactory.getRpcTracer().setLogContext(ctx);
        return traceId;
    }

    private static String log(TracerLogEnum log) throws Exception {
        File file = new File(SofaTracerConfiguration.getLogDir(), log.getDefaultLogName());
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    private static void awaitStat(TracerLogEnum stat, String marker) throws Exception {
        TracerConfiguration.setStatLogInterval(1);
        for (int i = 0; i < 50 && !log(stat).contains(marker); i++) {
            Thread.sleep(100);
        }
        assertTrue(stat + " has " + marker, log(stat).contains(marker));
    }
}
