/*
 * Formats the send side of a scheduler log context into one trace line, field for field the same
 * as the receive-side encoder, and writes it to the appender, passing the load-test flag when the
 * appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.SchedulerLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class SchedulerSendContextEncoder implements ContextEncoder<SchedulerLogContext> {
    XStringBuilder xsb = new XStringBuilder();
    @Override
    public void encode(SchedulerLogContext ctx, TraceAppender appender) throws IOException {
        // The builder field is reused, so it is reset before each record.
        xsb.reset();//[时间|应用名|TraceId|SpanId|SchedulerLayer|Cost|ThreadName]
        xsb.append(Timestamp.format(ctx.getLogTime()));
        xsb.append(ctx.getCurrentApp());
        xsb.append(ctx.getTraceId());
        xsb.append(ctx.getRpcId());
        xsb.append(ctx.getSchedulerLayer());
        // Cost is the elapsed time plus "ms", so 7 gives "7ms".
        xsb.append(ctx.getElapsedTime() + "ms");
        xsb.appendEscape(ctx.getCurrentThreadName());//escape
        /** optional */
        xsb.append(ctx.getPenetrateSystemAttr());
        // Written last, through appendEnd.
        xsb.appendEnd(ctx.getPenetrateAttributes());
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
