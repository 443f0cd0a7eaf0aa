/*
 * Formats an RPC client log context into one trace line: required call, target and timing fields,
 * then optional routing, elastic, client address and zone fields, then penetrate attributes. It
 * writes the line to the appender, with the load-test flag when the appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

/**
 * Encoder for rpc client logs
 */
public class RpcClientContextEncoder implements ContextEncoder<RpcLogContext> {
    /**
     * Held across calls and cleared by reset at the start of each encode.
     */
    XStringBuilder xsb = new XStringBuilder();

    /**
     * The RespTime field is derived as elapsed time minus connection time, so 120 and 20 give
     * "100ms". A client port of -1 is written as an empty field, and the target-in-current-host
     * check becomes "T" or "F". The zone field is read from TracerUtils.getCurrentZone rather than
     * from the context.
     */
    @Override
    public void encode(RpcLogContext ctx, TraceAppender appender) throws IOException {
        // Reset first because the builder field is reused across calls.
        xsb.reset();
        /** 时间 | 应用名 | TraceId | SpanId | ServiceName | MethodName | Protocol |\
            InvokeType | targetUrl | targetAppName | targetZone | targetRegion |\
            targetCity | targetUid | ResultCode | RequestSize | ResponseSize |\
            Cost | ConnTime | CalSerTime | RespTime | ThreadName*/
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
                .append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getServiceName())
                .append(ctx.getMethodName()).append(ctx.getProtocol()).append(ctx.getInvokeType())
                .append(ctx.getTargetUrl()).append(ctx.getTargetApp()).append(ctx.getTargetZone())
                .append(ctx.getTargetIdc()).append(ctx.getTargetCity()).append(ctx.getUid())
                .append(ctx.getResultCode()).append(ctx.getRequestSize() + "B")
                .append(ctx.getResponseSize() + "B").append(ctx.getElapsedTime() + "ms")
                .append(ctx.getConnEstablishedSpan() + "ms").append(ctx.getClientSerializeSpan() + "ms")
                .append((ctx.getElapsedTime() - ctx.getConnEstablishedSpan()) + "ms")
                .appendEscape(ctx.getCurrentThreadName())
                /** optional */
                .append(ctx.getRouteRecord()).append(ctx.getEid()).append(ctx.getElastic())
                .append(ctx.getBeElasticServiceName()).append(ctx.getClinetIP())
                .append(ctx.getClientPort() == -1 ? "" : String.valueOf(ctx.getClientPort()))
                .append(TracerUtils.getCurrentZone())
                .append(ctx.isTargetIPInCurrentHost() ? "T" : "F")
                .append(ctx.getPenetrateSystemAttr())
                .appendEnd(ctx.getPenetrateAttributes());
        // Other appenders receive only the text, without the load-test flag.
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
