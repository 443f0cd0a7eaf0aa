/*
 * Turns a finished span into one digest log line for an in-process RPC call. encode checks that
 * the span is an Rpc2JvmLogContext, writes its formatted end time, then hands the shared builder
 * to appendSlot, which adds the other columns in the order the class comment lists. The builder
 * field is reused by every call, so each call resets it first. Any other span type gives an error
 * log entry and an empty string.
 */
package com.alipay.common.tracer.middleware.rpc2jvm.digest;

import com.alipay.common.tracer.context.Rpc2JvmLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.self.Timestamp;

import java.io.IOException;

/**
 * <p>
 *
 * After being serialized, the format of output data is listed as follows(split by vertical line(|))
 *
 * time | app | traceId | spanId | service | method | peerApp | cost | thread | sysBaggage | baggage
 *
 */
public class Rpc2JvmDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * Lives as long as the encoder and is shared by all encode calls, so the text it holds is only
     * valid until the next call.
     */
    private XStringBuilder xsb = new XStringBuilder();

    /**
     * encode the Rpc2JvmLogContext to string by XStringBuilder
     */
    @Override
    public String encode(SofaTracerSpan clientSpan) throws IOException {
        if (clientSpan instanceof Rpc2JvmLogContext) {
            // Drops the previous record; without this the new line would be appended after the old
            // one in the same buffer.
            xsb.reset();
            xsb.append(Timestamp.format(clientSpan.getEndTime()));
            appendSlot(xsb, (Rpc2JvmLogContext) clientSpan);
            return xsb.toString();
        } else {
            // Logs the bad span class with the current trace id and returns an empty string rather
            // than throwing.
            SelfLog.errorWithTraceId("the span is not rpc2jvmlogcontext in Rpc2JvmDigestSpanEncoder, actually it is "
                                     + clientSpan.getClass().toString());
            return "";
        }
    }

    /**
     * set the attribute value in Rpc2JvmLogContext to xsb
     */
    private void appendSlot(XStringBuilder xsb, Rpc2JvmLogContext rpc2JvmLogContext) {
        SofaTracerSpanContext context = rpc2JvmLogContext.getSofaTracerSpanContext();
        xsb.append(rpc2JvmLogContext.getCurrentApp());
        xsb.append(context.getTraceId());
        xsb.append(context.getSpanId());
        xsb.append(rpc2JvmLogContext.getServiceName());
        xsb.append(rpc2JvmLogContext.getMethodName());
        xsb.append(rpc2JvmLogContext.getTargetApp());
        xsb.append(rpc2JvmLogContext.getDurationMicroseconds() + "ms");
        xsb.append(rpc2JvmLogContext.getCurrentThreadName());
        xsb.append(baggageSystemSerialized(context));
        // The user baggage is the last column, so it goes through appendEnd instead of append.
        xsb.appendEnd(baggageSerialized(context));
    }
}
