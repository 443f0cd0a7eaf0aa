/*
 * Formats a SofaMvcLogContext into one trace line and writes it to the appender, passing the
 * load-test flag when the appender is load-test aware.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.SofaMvcLogContext;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public class SofaMvcContextEncoder implements ContextEncoder<SofaMvcLogContext> {
	XStringBuilder xsb = new XStringBuilder();
	/**
	 * Unlike the HTTP client encoder, the URL uses plain append and only the thread name is
	 * escaped; sizes get "B" and cost gets "ms", so a 64-byte request gives "64B".
	 */
	@Override
	public void encode(SofaMvcLogContext ctx, TraceAppender appender) throws IOException {
		// Reset first because the builder field is reused across calls.
		xsb.reset();
		/**时间 | 应用名 | TraceId | SpanId | Url | Method | ResultCode | RequestSize | ResponseSize | Cost | ThreadName*/
		xsb.append(Timestamp.format(ctx.getLogTime())).append(ctx.getCurrentApp())
				.append(ctx.getTraceId()).append(ctx.getRpcId()).append(ctx.getUrl()).append(ctx.getMethod())
				.append(ctx.getResultCode()).append(ctx.getRequestSize() + "B").append(ctx.getResponseSize() + "B")
				.append(ctx.getElapsedTime() + "ms").appendEscape(ctx.getCurrentThreadName())
				.append(ctx.getPenetrateSystemAttr()).appendEnd(ctx.getPenetrateAttributes());
		if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
		} else {
            appender.append(xsb.toString());
		}
	}
}
