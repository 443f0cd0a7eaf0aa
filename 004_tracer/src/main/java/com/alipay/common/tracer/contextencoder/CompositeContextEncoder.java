/*
 * Encodes a sortable log context for a composite appender: the line goes to the sub-appender
 * chosen by the context's log name, and the slot values are written in the order
 * getSortedSlotValues returns them.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.appender.CompositeTraceAppender;
import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.commonlog.SortableLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;
import java.util.List;

public class CompositeContextEncoder implements ContextEncoder<SortableLogContext> {
	XStringBuilder xsb = new XStringBuilder();
	@Override
	public void encode(SortableLogContext ctx, TraceAppender appender) throws IOException {
		TraceAppender realAppender;
		// Any other appender type is rejected with IllegalArgumentException before the builder is
		// touched.
		if (appender instanceof CompositeTraceAppender) {
			CompositeTraceAppender compositeTraceAppender = (CompositeTraceAppender) appender;
			realAppender = compositeTraceAppender.getAppender(ctx.getLogName());
		} else {
            throw new IllegalArgumentException("append used in CompositeContextEncoder must be of type CompositeTraceAppender");
		}
		// Reset clears the text the shared builder kept from the previous call.
		xsb.reset();
		xsb.append(Timestamp.format(System.currentTimeMillis())).append(ctx.getCurrentApp()).append(ctx.getTraceId()).append(ctx.getRpcId())
			.append(ctx.getTimeElapse() + "ms");
		List<String> slotValues = ctx.getSortedSlotValues();
		// Each value is escaped, and the last one goes through appendEscapeEnd; an empty list
		// writes no slot fields.
		for (int i = 0; i < slotValues.size(); i++) {
			if (i != (slotValues.size() - 1)) {
				xsb.appendEscape(slotValues.get(i));
			} else {
				xsb.appendEscapeEnd(slotValues.get(i));
			}
		}

        // The load-test flag comes from the backup log context, not from the sortable context
        // itself.
        if (realAppender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender) realAppender).append(xsb.toString(), TracerUtils.isLoadTest(ctx.getBackupAbstractLogContext()));
        } else {
            realAppender.append(xsb.toString());
        }
	}
}
