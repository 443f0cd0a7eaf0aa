/* Stand-in for the maker's SOFATracer core SelfLog: the tracer's own log, ${logdir}/tracer-self.log
   (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.self;

import com.alipay.common.tracer.core.appender.file.TimedRollingFileAppender;
import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SelfLog {

    public static final String          SELF_LOG_FILE = "tracer-self.log";

    private static volatile TimedRollingFileAppender appender;

    private static TimedRollingFileAppender appender() {
        if (appender == null) {
            synchronized (SelfLog.class) {
                if (appender == null) {
                    appender = new TimedRollingFileAppender(SELF_LOG_FILE, "'.'yyyy-MM-dd", "7");
                }
            }
        }
        return appender;
    }

    private static void doLog(String level, String log, Throwable t) {
        StringBuilder sb = new StringBuilder();
        sb.append(Timestamp.currentTime()).append(' ').append(level).append(' ').append(log)
            .append('\n');
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        try {
            appender().append(sb.toString());
            appender().flush();
        } catch (Exception e) {
            System.err.print(sb);
        }
    }

    private static String traceIdPrefix() {
        SofaTraceContext ctx = SofaTraceContextHolder.getSofaTraceContext();
        SofaTracerSpan span = ctx.getCurrentSpan();
        return span == null ? "" : "[" + span.getSofaTracerSpanContext().getTraceId() + "]";
    }

    public static void info(String log) {
        doLog("[INFO]", log, null);
    }

    public static void infoWithTraceId(String log) {
        doLog("[INFO]", traceIdPrefix() + log, null);
    }

    public static void warn(String log) {
        doLog("[WARN]", log, null);
    }

    public static void error(String log) {
        doLog("[ERROR]", log, null);
    }

    public static void error(String log, Throwable t) {
        doLog("[ERROR]", log, t);
    }

    public static void errorWithTraceId(String log) {
        doLog("[ERROR]", traceIdPrefix() + log, null);
    }

    public static void errorWithTraceId(String log, Throwable t) {
        doLog("[ERROR]", traceIdPrefix() + log, t);
    }

    public static void flush() {
        if (appender != null) {
            appender.flush();
        }
    }
}
