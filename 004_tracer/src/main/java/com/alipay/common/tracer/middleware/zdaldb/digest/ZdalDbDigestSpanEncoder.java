/*
 * Produces one digest log line for a database access span. encode accepts only a ZdalDbLogContext:
 * it resets the shared builder, writes the end time, then appendSlot adds the data source, table,
 * SQL, timing and baggage columns in the order the class comment lists. The SQL text is the only
 * column that is run through TracerStringUtils.appendWithSpecialCheck and written with
 * appendEscape; all others use plain append. Other span types log an error with the trace id and
 * return an empty string.
 */
package com.alipay.common.tracer.middleware.zdaldb.digest;

import com.alipay.common.tracer.context.ZdalDbLogContext;
import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.context.span.SofaTracerSpanContext;
import com.alipay.common.tracer.core.middleware.parent.AbstractDigestSpanEncoder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.util.TracerStringUtils;

import java.io.IOException;
import java.util.Map;

/**
 * <p>
 *
 * After being serialized, the format of output data is listed as follows(split by vertical line(|))
 *
 * time | app | traceId | spanId | datasource | database | table | sql operation | sql statement | resultCode | cost | thread | database type | logical table name | connection establish(ms) | db execute(ms) | sysBaggage | baggage
 */
public class ZdalDbDigestSpanEncoder extends AbstractDigestSpanEncoder {
    /**
     * One builder per encoder, reused for every record and reset at the start of each encode call.
     */
    private XStringBuilder xsb = new XStringBuilder();

    /**
     * encode ZdalDbLogContext to string by xsb
     */
    @Override
    public String encode(SofaTracerSpan clientSpan) throws IOException {
        if (clientSpan instanceof ZdalDbLogContext) {
            // Without this reset the new record would be appended after the previous one.
            xsb.reset();
            xsb.append(Timestamp.format(clientSpan.getEndTime()));
            appendSlot(xsb, (ZdalDbLogContext) clientSpan);
            return xsb.toString();
        } else {
            // Logs the span's actual class with the trace id, then returns an empty string instead
            // of throwing.
            SelfLog
                .errorWithTraceId("the span is not zdaldblogcontext in ZdalDbDigestSpanEncoder, the actually is "
                                  + clientSpan.getClass().toString());
            return "";
        }

    }

    /**
     * set the attribute value in zdalDbLogContext to xsb
     */
    private void appendSlot(XStringBuilder xsb, ZdalDbLogContext zdalDbLogContext) {
        SofaTracerSpanContext spanContext = zdalDbLogContext.getSofaTracerSpanContext();
        // The result code is the only column read from this tag map, by the "result.code" key.
        Map<String, String> tagsWithStr = zdalDbLogContext.getTagsWithStr();
        xsb.append(zdalDbLogContext.getCurrentApp());
        xsb.append(spanContext.getTraceId());
        xsb.append(spanContext.getSpanId());
        xsb.append(zdalDbLogContext.getDataSourceName());
        xsb.append(zdalDbLogContext.getLogicDatabaseName());
        xsb.append(zdalDbLogContext.getTableName());
        xsb.append(zdalDbLogContext.getSqlType());
        // The statement is passed through appendWithSpecialCheck into a new StringBuilder before
        // it is written.
        String sql = TracerStringUtils.appendWithSpecialCheck(zdalDbLogContext.getSql(),
            new StringBuilder());
        // Unlike the other columns, the SQL text goes in through appendEscape.
        xsb.appendEscape(sql);
        xsb.append(tagsWithStr.get("result.code"));
        xsb.append(zdalDbLogContext.getDurationMicroseconds() + "ms");
        xsb.append(zdalDbLogContext.getCurrentThreadName());
        xsb.append(zdalDbLogContext.getDbType());
        xsb.append(zdalDbLogContext.getLogicTableName());
        // Connection setup and execution times are each written with an "ms" suffix, so 3 becomes
        // "3ms".
        xsb.append(zdalDbLogContext.getConnectionEstablishSpan() + "ms");
        xsb.append(zdalDbLogContext.getDbExecuteSpan() + "ms");
        xsb.append(baggageSystemSerialized(spanContext));
        // The user baggage is the last column and is written with appendEnd.
        xsb.appendEnd(baggageSerialized(spanContext));
    }
}
