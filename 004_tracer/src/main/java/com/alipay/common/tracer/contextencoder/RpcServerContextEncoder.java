/*
 * Formats an RPC server log context into one trace line covering service, protocol, caller
 * location and timing, and writes it to the appender with the load-test flag when the appender is
 * load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class RpcServerContextEncoder implements ContextEncoder<RpcLogContext> {
    XStringBuilder xsb = new XStringBuilder();
    /**
     * After ResultCode the line also carries the elastic flag, the elastic service name and the
     * process wait time, which the header comment does not list; all three durations get "ms", so
     * a wait of 5 gives "5ms".
     */
    @Override
    public void encode(RpcLogContext ctx, TraceAppender appender) throws IOException {
        // Reset first because the builder field is a reused buffer.
        xsb.reset();
        /** 时间 | 应用名 | TraceId | SpanId | serviceName | MethodName | Protocol |\
            InvokeType |  callerUrl | callerAppName | callerZone | callerRegion | Cost |\
            SerTime | ThreadName | ResultCode*/
        xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
                .append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getServiceName())
                .append(ctx.getMethodName()).append(ctx.getProtocol()).append(ctx.getInvokeType())
                .append(ctx.getCallerUrl()).append(ctx.getCallerApp()).append(ctx.getCallerZone())
                .append(ctx.getCallerIdc()).append(ctx.getElapsedTime() + "ms")
                .append(ctx.getServerSerializeSpan() + "ms").appendEscape(ctx.getCurrentThreadName())
                .append(ctx.getResultCode()).append(ctx.getBeElastic())
                .append(ctx.getBeElasticServiceName())
                .append(ctx.getProcessWaitTime() + "ms")
                /** optional */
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
