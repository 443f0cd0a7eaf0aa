/*
 * Acts as the template for MQ digest encoders. encode accepts only MQLogContext spans, clears the
 * shared builder, lets the subclass's doEncode fill it, and returns the builder's text. Any other
 * span type is reported to the self log and yields an empty string.
 */
package com.alipay.common.tracer.middleware.messagequeue.digest;

import com.alipay.common.tracer.context.MQLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

/**
 * mq digest 数据编码
 */

public abstract class MQAbstractContextEncoder extends AbstractDigestSpanEncoder {
    public static final String DEFAULT_TRUE_FLAG  = "T";
    public static final String DEFAULT_FALSE_FLAG = "F";
    /**
     * Subclasses append into this builder from doEncode, and encode resets it before each span.
     */
    protected XStringBuilder   xsb                = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {

        if (span instanceof MQLogContext) {
            xsb.reset();
            // doEncode runs only after the type check, so subclasses can cast the span to
            // MQLogContext without checking it again.
            doEncode(span);
            return xsb.toString();
        } else {
            SelfLog
                .errorWithTraceId("the span is not MQLogContext in MQAbstractContextEncoder, actually it is "
                                  + span.getClass().toString());
            return "";
        }

    }

    /**
     * get default boolean flag
     * 
     * @param v boolean
     */
    protected String getDefaultBooleanFlag(boolean v) {
        // true becomes T and false becomes F, which keeps boolean columns to a single letter.
        return v ? DEFAULT_TRUE_FLAG : DEFAULT_FALSE_FLAG;
    }

    /**
     * doEncode
     * 
     * @param span SofaTracerSpan
     */
    protected abstract void doEncode(SofaTracerSpan span);

}
