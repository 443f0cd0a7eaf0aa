/*
 * Contract for turning a log context into one text record and passing it to a trace appender;
 * encoding may throw IOException.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.AbstractLogContext;

import java.io.IOException;

public interface ContextEncoder<T extends AbstractLogContext> {
    /** 传入一个ctx，用特定的encoder将其编码，并将结果append到对应的appender */
    void encode(T ctx, TraceAppender appender) throws IOException;
}
