package com.alipay.common.tracer.methodtracing;

import com.alipay.common.tracer.context.AbstractLogContext;

/**
 * Exceptions thrown here pass through the chain to its caller.
 */
public interface MethodTracingFilter {

    /**
     * @param ctx log context
     * @return if true it will do method tracing
     */
    boolean doFilter(AbstractLogContext ctx) throws Exception;
}
