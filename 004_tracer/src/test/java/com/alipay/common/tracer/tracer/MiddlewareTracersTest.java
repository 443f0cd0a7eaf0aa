/*
 * Each client-side test wraps the span returned by clientSend in the tracer's own log context and
 * pushes it onto the SofaTraceContext by hand, so clientReceive finishes that context. It then
 * checks the digest line and, where there is one, the stat line. The consume side uses
 * serverReceive, which returns a context that is already current. In the stat lines, the Y or N
 * column tells a success from a failure for the given side.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.TracerLogs;
import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.context.DdsSDKLogContext;
import com.alipay.common.tracer.context.HttpClientLogContext;
import com.alipay.common.tracer.context.MQLogContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.util.TracerContextUtil;
import org.junit.After;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * antq, mq, dds sdk and http client tracers of TracerFactory: a client call (and for the queues a consume) writes
 * the digest line and, where the tracer has one, the stat line
 */
public class MiddlewareTracersTest {

    @After
    public void clear() {
        TracerLogs.clearContext();
    }

    @Test
    public void antqPublishAndConsume() throws Exception {
        AntqTracer tracer = TracerFactory.getAntqTracer();
        // Without this push, clientReceive would not find the context filled in here.
        AntqLogContext pub = new AntqLogContext(tracer.clientSend("send"));
        SofaTraceContextHolder.getSofaTraceContext().push(pub);
        pub.setCurrentApp("antqApp");
        pub.setTopic("TP_ANTQ");
        pub.setPubGroupId("PG_ANTQ");
        tracer.clientReceive("SEND_OK");
        TracerLogs.awaitLine("antq-pub-digest.log", "antqApp," + pub.getTraceId() + ",0,", "TP_ANTQ");
        // SEND_OK is a success for a publish only: the log type set by the reporter tells them apart
        TracerLogs.awaitLine("antq-pub-stat.log", "antqApp,TP_ANTQ,PG_ANTQ,1,", ",Y,F");

        AntqLogContext sub = tracer.serverReceive();
        sub.setCurrentApp("antqApp");
        sub.setTopic("TP_ANTQ");
        sub.setSubGroupId("SG_ANTQ");
        tracer.serverSend("SEND_OK");
        TracerLogs.awaitLine("antq-sub-digest.log", "antqApp," + sub.getTraceId());
        // The same SEND_OK result counts as N on the consume side.
        TracerLogs.awaitLine("antq-sub-stat.log", "antqApp,TP_ANTQ,SG_ANTQ,1,", ",N,F");
    }

    @Test
    public void mqPublishAndConsume() throws Exception {
        MQTracer tracer = TracerFactory.getMQTracer();
        MQLogContext pub = new MQLogContext(tracer.clientSend("send"));
        SofaTraceContextHolder.getSofaTraceContext().push(pub);
        pub.setCurrentApp("mqApp");
        pub.setTopic("TP_MQ");
        pub.setGroup("G_MQ");
        pub.setMessageId("m-1");
        // a copy handed to another thread keeps the message fields
        MQLogContext copy = (MQLogContext) TracerContextUtil.cloneLogContext();
        assertEquals("m-1", copy.getMessageId());
        assertEquals(pub.getStatKey(), copy.getStatKey());
        tracer.clientReceive("00");
        // Mq pub digest order: app, trace id, message id, result code, topic.
        TracerLogs.awaitLine("mq-pub-digest.log", "mqApp," + pub.getTraceId() + ",m-1,00,TP_MQ,");
        TracerLogs.awaitLine("mq-pub-stat.log", "mqApp,TP_MQ,G_MQ,1,", ",Y,F");

        MQLogContext sub = tracer.serverReceive();
        sub.setCurrentApp("mqApp");
        sub.setTopic("TP_MQ");
        sub.setGroup("G_MQ");
        // Result "01" leads to N in the subscribe stat line.
        tracer.serverSend("01");
        TracerLogs.awaitLine("mq-sub-digest.log", "mqApp," + sub.getTraceId());
        TracerLogs.awaitLine("mq-sub-stat.log", "mqApp,TP_MQ,G_MQ,1,", ",N,F");
    }

    @Test
    public void ddsSdkCall() throws Exception {
        DdsSDKTracer tracer = TracerFactory.getDdsSDKTracer();
        DdsSDKLogContext ctx = new DdsSDKLogContext(tracer.clientSend("query"));
        SofaTraceContextHolder.getSofaTraceContext().push(ctx);
        ctx.setCurrentApp("ddsApp");
        ctx.setAppDataSourceName("ds_user");
        ctx.setDataType("user");
        ctx.setCustomContext(Collections.singletonMap("shard", "3"));
        tracer.clientReceive("success");
        String line = TracerLogs.awaitLine("dds-sdk-digest.log", "ddsApp," + ctx.getTraceId() + ",0,ds_user,");
        // Counting from 0 after a comma split, column 8 holds the custom context as key=value& and
        // column 9 holds the result.
        assertEquals("shard=3&", line.split(",")[8]);
        assertEquals("success", line.split(",")[9]);
    }

    @Test
    public void httpClientCall() throws Exception {
        HttpClientTracer tracer = TracerFactory.getHttpClientTracer();
        HttpClientLogContext ctx = new HttpClientLogContext(tracer.clientSend("GET"));
        SofaTraceContextHolder.getSofaTraceContext().push(ctx);
        ctx.setCurrentApp("webApp");
        // The url carries a ";jsessionid" path parameter and a query containing a comma.
        ctx.setUrl("http://pay.example/order;jsessionid=42?a=1,2");
        ctx.setMethod("GET");
        ctx.setTargetAppName("payApp");
        ctx.setRequestSize(10L);
        ctx.setResponseSize(2048L);
        tracer.clientReceive("200");
        String line = TracerLogs.awaitLine("httpclient-digest.log", "webApp," + ctx.getTraceId() + ",0,");
        // The digest shows the url without its path parameter and query, and the sizes with a B
        // suffix.
        assertEquals(line, true, line.contains(",http://pay.example/order,GET,200,10B,2048B,")
                                 && line.contains(",payApp,"));
    }
}
