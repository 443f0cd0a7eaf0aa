/*
 * Minimal middleware log context, built from a span or from explicit tracer settings. It has no
 * default constructor, reports every record as successful and produces no statistics key.
 */
package com.alipay.common.tracer.context;

import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.util.Map;

/**
 * 中间件日志使用的上下文
 * 
 *
 */
public class MiddlewareLogContext extends AbstractLogContext {

	public MiddlewareLogContext(SofaTracerSpan span){
		super(span);
	}

	public MiddlewareLogContext(SofaTracer sofaTracer, long startTime, String operationName,
                                SofaTracerSpanContext sofaTracerSpanContext, Map<String, ?> tags) {
		super(
				sofaTracer,
				startTime,
				null,
				operationName,
				sofaTracerSpanContext,
				tags);
	}
	@Override
	public AbstractLogContext cloneInstance() {
		// Copies through the span constructor, handing this context in as the source span.
		return new MiddlewareLogContext(this);
	}

	@Override
	public StatKey getStatKey() {
		// Always returns null, so this context supplies no statistics key.
		return null;
	}

    @Override
    public boolean isSuccess() {
        return true;
    }
}
