/*
 * Encodes an Antq log context into one trace line by a template method: encode clears the shared
 * builder, lets the subclass's doEncode fill it, then hands the text to the appender, adding the
 * context's load-test flag when the appender is a LoadTestAwareAppender.
 */
package com.alipay.common.tracer.contextencoder;

import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.util.TracerUtils;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;

import java.io.IOException;

public abstract class AntqAbstractContextEncoder<T extends AbstractLogContext> implements ContextEncoder<T> {
    public static final String DEFAULT_TRUE_FLAG = "T";
    public static final String DEFAULT_FALSE_FLAG = "F";
    protected XStringBuilder xsb = new XStringBuilder();

    /**
     * Maps a boolean to a single-letter flag, so true gives "T" and false gives "F".
     */
    protected String getDefaultBooleanFlag(boolean v) {
        if (v) {
            return DEFAULT_TRUE_FLAG;
        }
        return DEFAULT_FALSE_FLAG;
    }

    protected abstract void doEncode(T ctx);

    @Override
    public void encode(T ctx, TraceAppender appender) throws IOException {
        xsb.reset();
        doEncode(ctx);
        if (appender instanceof LoadTestAwareAppender) {
            ((LoadTestAwareAppender)appender).append(xsb.toString(), TracerUtils.isLoadTest(ctx));
        } else {
            appender.append(xsb.toString());
        }
    }
}
