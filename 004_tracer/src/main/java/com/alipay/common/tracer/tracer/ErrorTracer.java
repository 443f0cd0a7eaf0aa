/*
 * Turns one error into one CommonTracer line. Both reportError overloads feed the private report
 * method, which copies penetrate attributes from the caller's context, adds five escaped slots in
 * a fixed order and hands the result to printCommonLog.
 */
package com.alipay.common.tracer.tracer;

import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.CommonLogContext;
import com.alipay.common.tracer.context.RpcLogContext;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.util.TracerStringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * 错误日志：每个错误一行，槽位为 错误类型, 错误来源, 出错应用, 上下文(k=v&), 异常
 */
public class ErrorTracer {

    public static void reportError(CommonTracer commonTracer, AbstractLogContext ctx, char logType,
                                   String errorType, Map<?, ?> context, Throwable t) {
        // This overload has no app or source, so it passes null for both and those two slots are
        // built from null.
        report(commonTracer, ctx, logType, errorType, context, t, null, null);
    }

    public static void reportError(CommonTracer commonTracer, RpcLogContext ctx, char logType,
                                   String errorType, Map<String, String> context, Throwable t,
                                   String errorApp, String errorSource) {
        report(commonTracer, ctx, logType, errorType, context, t, errorApp, errorSource);
    }

    private static void report(CommonTracer commonTracer, AbstractLogContext ctx, char logType,
                               String errorType, Map<?, ?> context, Throwable t,
                               String errorApp, String errorSource) {
        try {
            CommonLogContext logContext = new CommonLogContext();
            logContext.setLogType(logType);
            // A null caller context is allowed; the line is then written without penetrate
            // attributes.
            if (ctx != null) {
                logContext.setPenetrateAttributes(ctx.getPenetrateAttributes());
            }
            // The order of these five addSlot calls fixes the column order of the line: type,
            // source, app, context map, stack trace; swapping them changes what readers find in
            // each column.
            logContext.addSlot(TracerStringUtils.escapeComma(errorType));
            logContext.addSlot(TracerStringUtils.escapeComma(errorSource));
            logContext.addSlot(TracerStringUtils.escapeComma(errorApp));
            StringBuilder sb = new StringBuilder();
            if (context != null) {
                for (Map.Entry<?, ?> entry : context.entrySet()) {
                    // Each entry ends with '&', including the last: a map holding a=1 and b=2
                    // gives "a=1&b=2&", in the map's own iteration order; a null or empty map
                    // gives an empty slot.
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                }
            }
            logContext.addSlot(TracerStringUtils.escapeComma(sb.toString()));
            // With no throwable the last slot is the empty string.
            String error = "";
            if (t != null) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                // The printed stack trace has its line breaks and tabs turned into spaces, so the
                // whole trace stays on the single log line.
                error = TracerStringUtils.appendWithSpecialCheck(sw.toString(), new StringBuilder());
            }
            logContext.addSlot(TracerStringUtils.escapeComma(error));
            commonTracer.printCommonLog(logContext);
        } catch (Throwable throwable) {
            SelfLog.error("reportError", throwable);
        }
    }
}
