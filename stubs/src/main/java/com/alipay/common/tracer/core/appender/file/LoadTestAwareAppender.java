/* Stand-in for the maker's SOFATracer core LoadTestAwareAppender: a time-rolled file plus a shadow/<logName>
   file for load-test lines (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.file;

import com.alipay.common.tracer.core.appender.TraceAppender;

import java.io.IOException;

public class LoadTestAwareAppender implements TraceAppender {

    private final TraceAppender normal;
    private final TraceAppender loadTest;

    private LoadTestAwareAppender(TraceAppender normal, TraceAppender loadTest) {
        this.normal = normal;
        this.loadTest = loadTest;
    }

    public static LoadTestAwareAppender createLoadTestAwareTimedRollingFileAppender(String logName,
                                                                                    String rollingPolicy,
                                                                                    String logReserveConfig) {
        return new LoadTestAwareAppender(new TimedRollingFileAppender(logName, rollingPolicy,
            logReserveConfig), new TimedRollingFileAppender("shadow/" + logName, rollingPolicy,
            logReserveConfig));
    }

    @Override
    public void append(String log) throws IOException {
        append(log, false);
    }

    public void append(String log, boolean isLoadTest) throws IOException {
        if (isLoadTest) {
            loadTest.append(log);
        } else {
            normal.append(log);
        }
    }

    @Override
    public void flush() {
        normal.flush();
        loadTest.flush();
    }
}
