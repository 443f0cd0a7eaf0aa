/*
 * Turns a finished RPC client span into one digest log line. encode accepts only spans that are
 * RpcLogContext instances; any other span type is reported through SelfLog and encodes to an empty
 * string. For accepted spans the reused builder is cleared, the end time is written, and
 * appendSlot appends the call's identity, target details, sizes, timings, routing data, caller
 * address, baggage and an end marker in a fixed column order.
 */
package com.alipay.common.tracer.middleware.rpc.digest;

import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;

public class RpcClientDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * Reused for every span and reset at the start of each successful encode.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        // The digest needs the RPC-specific getters, so other span types cannot be encoded here.
        if (span instanceof RpcLogContext) {
            xsb.reset();
            // set end time as the default time
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (RpcLogContext) span);
            return xsb.toString();
        } else {
            SelfLog.errorWithTraceId("the span is not rpclogcontext in "
                                     + "RpcClientDigestSpanEncoder, actually it is " + span.getClass().toString());
            // An empty string is returned instead of a partial line.
            return "";
        }
    }

    private void appendSlot(XStringBuilder xsb, RpcLogContext ctx) {
        SofaTracerSpanContext context = ctx.getSofaTracerSpanContext();
        xsb.append(ctx.getCurrentApp());
        xsb.append(context.getTraceId());
        xsb.append(context.getSpanId());
        xsb.append(ctx.getServiceName());
        xsb.append(ctx.getMethodName());
        xsb.append(ctx.getProtocol());
        xsb.append(ctx.getInvokeType());
        xsb.append(ctx.getTargetUrl());
        xsb.append(ctx.getTargetApp());
        xsb.append(ctx.getTargetZone());
        xsb.append(ctx.getTargetIdc());
        xsb.append(ctx.getTargetCity());
        xsb.append(ctx.getUid());
        // The result code comes from the string tags, not from a dedicated getter.
        xsb.append(ctx.getTagsWithStr().get("result.code"));
        xsb.append(ctx.getRequestSize() + "B");
        xsb.append(ctx.getResponseSize() + "B");
        xsb.append(ctx.getDurationMicroseconds() + "ms");
        xsb.append(ctx.getConnEstablishedSpan() + "ms");
        xsb.append(ctx.getClientSerializeSpan() + "ms");
        // Total duration minus the connection-setup time taken from the "conn.established.span"
        // number tag, for example 120 minus 20 gives "100ms". The tag must be present, or the
        // longValue call fails on null.
        xsb.append(ctx.getDurationMicroseconds()
                   - ctx.getTagsWithNumber().get("conn.established.span").longValue() + "ms");
        xsb.append(ctx.getCurrentThreadName());
        xsb.append(ctx.getRouteRecord());
        xsb.append(ctx.getEid());
        xsb.append(ctx.getElastic()); // append the elastic
        xsb.append(ctx.getBeElasticServiceName()); // append the beElastic service name
        xsb.append(ctx.getClinetIP());
        xsb.append(ctx.getClientPort());
        xsb.append(ctx.getCallerZone());
        // Writes "T" when the target IP is on the current host, otherwise "F".
        xsb.append(ctx.isTargetIPInCurrentHost() ? "T" : "F");
        xsb.append(baggageSystemSerialized(context));
        // User baggage is the last column and appendEnd closes the line.
        xsb.appendEnd(baggageSerialized(context));
    }
}
