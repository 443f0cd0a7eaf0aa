/*
 * Encodes a DDS SDK span as one digest line. encode checks the span type, resets the instance
 * builder and writes the end time as the first column. appendSlot then adds the identity,
 * data-source, result and timing columns, followed by the two baggage strings from the span
 * context. Any other span type is logged to the self log and gives an empty string.
 */
package com.alipay.common.tracer.middleware.ddssdk.digest;

import com.alipay.common.tracer.context.DdsSDKLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.io.IOException;
import java.util.Map;

public class DdsSDKDigestSpanEncoder extends AbstractDigestSpanEncoder {

    /**
     * Reused for every span this encoder handles; encode resets it first, so the output holds only
     * the current span's fields.
     */
    private XStringBuilder xsb = new XStringBuilder();

    @Override
    public String encode(SofaTracerSpan span) throws IOException {
        if (span instanceof DdsSDKLogContext) {
            xsb.reset();
            // The timestamp column is the span's end time as returned by getEndTime.
            xsb.append(Timestamp.format(span.getEndTime()));
            appendSlot(xsb, (DdsSDKLogContext) span);
            return xsb.toString();
        } else {
            SelfLog
                .errorWithTraceId("the span is not DdsSDKLogContext in DdsSDKDigestSpanEncoder, the actually is "
                                  + span.getClass().toString());
            return "";
        }
    }

    private void appendSlot(XStringBuilder xsb, DdsSDKLogContext ddsSDKLogContext) {
        // The span context supplies the trace and span ids, and also both baggage sets that are
        // serialized at the end of the line.
        SofaTracerSpanContext spanContext = ddsSDKLogContext.getSofaTracerSpanContext();
        Map<String, String> tagWihStrMap = ddsSDKLogContext.getTagsWithStr();

        xsb.append(ddsSDKLogContext.getCurrentApp()); // 0. 当前应用(建议加上层次信息)
        xsb.append(spanContext.getTraceId()); // 1. traceId
        xsb.append(spanContext.getSpanId()); // 2. spanId
        xsb.append(ddsSDKLogContext.getAppDataSourceName()); // 3. 名字（建议加上层次信息）
        xsb.append(ddsSDKLogContext.getVersion()); // 4. 产品版本
        xsb.append(ddsSDKLogContext.getDataType()); // 5. 操作的数据类型(前缀operation)
        xsb.append(ddsSDKLogContext.getDbType()); // 6. 操作的用户分层类型(operationGroup)
        xsb.append(ddsSDKLogContext.getCustomContext()); // 7. 自定义Context
        // The result code is read from the string tags under the key result.code. For a missing
        // tag the map lookup returns null, and that null is passed to append as is.
        xsb.append(tagWihStrMap.get("result.code"));// 8. result code
        xsb.append(ddsSDKLogContext.getDurationMicroseconds() + "ms"); // 9. 耗时
        xsb.append(ddsSDKLogContext.getCurrentThreadName());// 10. threadName
        xsb.append(baggageSystemSerialized(spanContext)); // 11. 系统级透传
        // System-level baggage comes before user-level baggage, and appendEnd must stay the last
        // call since it ends the line.
        xsb.appendEnd(baggageSerialized(spanContext)); // 12. 用户级透传
    }

}
