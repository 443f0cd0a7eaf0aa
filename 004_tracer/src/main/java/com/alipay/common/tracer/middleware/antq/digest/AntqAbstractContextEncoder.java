/*
 * Base encoder for AntQ digest lines. encode accepts only AntqLogContext spans: it clears the
 * shared builder, lets the subclass's doEncode append the fields, and returns the text. Any other
 * span type is logged to the self log and yields an empty string.
 */
package com.alipay.common.tracer.middleware.antq.digest;

import com.alipay.common.tracer.context.AntqLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

/**
 * Antq抽象实现类
 *
 */
public abstract class AntqAbstractContextEncoder extends AbstractDigestSpanEncoder {

    public static final String DEFAULT_TRUE_FLAG    = "T";

    public static final String DEFAULT_FALSE_FLAG   = "F";

    /**
     * One builder serves each encoder instance and is reused across calls; encode resets it before
     * each span so no text from the previous span carries over.
     */
    protected XStringBuilder   xsb                  = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof AntqLogContext) {
            xsb.reset();
            doEncode(span);
            return xsb.toString();
        } else {
            SelfLog.errorWithTraceId("the span is not AntqLogContext in AntqAbstractContextEncoder, actually it is "
                                     + span.getClass().toString());
            return "";
        }
    }

    /**
     * Booleans are written as one-letter flags, so true becomes T and false becomes F.
     */
    protected String getDefaultBooleanFlag(boolean condition) {
        return condition ? DEFAULT_TRUE_FLAG
                : DEFAULT_FALSE_FLAG;
    }

    protected abstract void doEncode(SofaTracerSpan sofaTracerSpan);
}
