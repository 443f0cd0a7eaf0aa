/*
 * Formats an in-JVM RPC log context into one trace line, one field per append call, and writes it
 * to the appender, passing the load-test flag when the appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.Rpc2JvmLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class Rpc2JvmContextEncoder implements ContextEncoder<Rpc2JvmLogContext> {
    XStringBuilder xsb = new XStringBuilder();

    @Override
    public void encode(Rpc2JvmLogContext ctx, TraceAppender appender) throws IOException {
        // Reset first because the builder field is reused across calls.
        xsb.reset();
        /**时间 | 应用名 | TraceId | SpanId | ServiceName | MethodName | targetAppName |  Cost | ThreadName*/
        xsb.append(Timestamp.format(ctx.getLogTime()));
        xsb.append(ctx.getCurrentApp());
        xsb.append(ctx.getTraceId());
        xsb.append(ctx.getRpcId());
        xsb.append(ctx.getServiceName());
        xsb.append(ctx.getMethodName());
        xsb.append(ctx.getTargetApp());
        // Elapsed time gets an "ms" suffix, so 15 becomes "15ms".
        xsb.append(ctx.getElapsedTime() + "ms");
        xsb.appendEscape(ctx.getCurrentThreadName());//escape
        /** optional */
        xsb.append(ctx.getPenetrateSystemAttr());
        xsb.appendEnd(ctx.getPenetrateAttributes());
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
