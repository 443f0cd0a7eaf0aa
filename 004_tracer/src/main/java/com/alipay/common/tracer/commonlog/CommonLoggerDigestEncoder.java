/*
 * Turns a finished common-log span into one text line: the end-time timestamp, then app name,
 * trace id, rpc id, elapsed milliseconds, and the slot values in slot-position order. One builder
 * is kept per encoder and reset at the start of each encode. A span that is not a
 * SortableLogContext gets only the timestamp, and an error goes to the self log.
 */
package com.alipay.common.tracer.commonlog;

import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.io.IOException;
import java.util.List;

public class CommonLoggerDigestEncoder extends AbstractDigestSpanEncoder {

    /**
     * Reused across calls; encode resets it first so the returned string holds only the current
     * span's fields.
     */
    private XStringBuilder xsb = new XStringBuilder();

    /**
     * @see com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder#encode(
     *com.alipay.common.tracer.core.span.SofaTracerSpan)
     */
    @Override
    public String encode(SofaTracerSpan sofaTracerSpan) throws IOException {
        xsb.reset();

        // For a SortableLogContext the end time is set in CommonLogger.endLog just before the
        // report.
        xsb.append(Timestamp.format(sofaTracerSpan.getEndTime()));
        appendSlot(xsb, sofaTracerSpan);
        return xsb.toString();
    }

    /**
     * Every slot value except the last goes through appendEscape, and the last goes through
     * appendEscapeEnd. For values ["", "x"] that means appendEscape("") then appendEscapeEnd("x").
     * With no configured slots the loop never runs, and no end call is made.
     */
    private void appendSlot(XStringBuilder xsb, SofaTracerSpan sofaTracerSpan) {
        if (sofaTracerSpan instanceof SortableLogContext) {
            SortableLogContext slc = (SortableLogContext) sofaTracerSpan;
            //core value
            xsb.append(slc.getCurrentApp());
            xsb.append(slc.getTraceId());
            xsb.append(slc.getRpcId());
            // The elapsed time gets an ms suffix, so 15 becomes "15ms".
            xsb.append(slc.getTimeElapse() + "ms");
            List<String> sortedValues = slc.getSortedSlotValues();
            for (int i = 0; i < sortedValues.size(); i++) {
                if (i != sortedValues.size() - 1) {
                    xsb.appendEscape(sortedValues.get(i));
                } else {
                    xsb.appendEscapeEnd(sortedValues.get(i));
                }
            }
        } else {
            SelfLog.errorWithTraceId("the span is not SortableLogContext actually it is type of "
                                     + sofaTracerSpan.getClass().toString());
        }
    }
}
