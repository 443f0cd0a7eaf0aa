/*
 * Writes a slot-based log context as one line, with header fields, then each slot, then CRLF, and
 * sends it to the appender, adding the load-test flag when the appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.CommonLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class CommonContextEncoder implements ContextEncoder<CommonLogContext> {
    @Override
    public void encode(CommonLogContext ctx, TraceAppender appender) throws IOException {
        // A fresh builder is made on each call, so no reset is needed.
        XStringBuilder xsb = new XStringBuilder();
        // The timestamp is the current clock, not the context's log time.
        xsb.append(Timestamp.format(System.currentTimeMillis()))
                .append(ctx.getCurrentApp()).append(ctx.getTraceId()).append(ctx.getRpcId());
        int slotSize = ctx.getSlots().size();
        for (int i = 0; i < slotSize; i++) {
            // Only the last slot goes through appendRaw; with three slots, indexes 0 and 1 use
            // append and index 2 uses appendRaw.
            if ((i + 1) != slotSize) {
                xsb.append(ctx.getSlots().get(i));
            } else {
                xsb.appendRaw(ctx.getSlots().get(i));
            }
        }
        xsb.appendRaw("\r\n");
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
