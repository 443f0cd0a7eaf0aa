/* Stand-in for the maker's SOFATracer core disk reporter: sets the span's log type, writes the encoded span to
   the digest log when sampled, then reports the stat (written from this repository's callers). */
package com.alipay.common.tracer.core.reporter.digest;

import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.reporter.facade.Reporter;
import com.alipay.common.tracer.core.reporter.stat.SofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.TracerUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DiskReporterImpl implements Reporter {

    private final String                      digestLogType;
    private final String                      digestRollingPolicy;
    private final String                      digestLogReserveConfig;
    private final SpanEncoder                 contextEncoder;
    private final SofaTracerStatisticReporter statReporter;
    private final AtomicBoolean               isDigestFileInited = new AtomicBoolean(false);
    private LoadTestAwareAppender             appender;

    public DiskReporterImpl(String digestLogType, String digestRollingPolicy,
                            String digestLogReserveConfig, SpanEncoder contextEncoder,
                            SofaTracerStatisticReporter statReporter) {
        this.digestLogType = digestLogType;
        this.digestRollingPolicy = digestRollingPolicy;
        this.digestLogReserveConfig = digestLogReserveConfig;
        this.contextEncoder = contextEncoder;
        this.statReporter = statReporter;
    }

    @Override
    public void report(SofaTracerSpan span) {
        if (span == null) {
            return;
        }
        span.setLogType(digestLogType);
        if (span.getSofaTracerSpanContext().isSampled()) {
            digestReport(span);
        }
        if (statReporter != null) {
            statReporter.reportStat(span);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized void digestReport(SofaTracerSpan span) {
        try {
            if (!isDigestFileInited.get()) {
                appender = LoadTestAwareAppender.createLoadTestAwareTimedRollingFileAppender(
                    digestLogType, digestRollingPolicy, digestLogReserveConfig);
                isDigestFileInited.set(true);
            }
            appender.append(contextEncoder.encode(span), TracerUtils.isLoadTest(span));
            appender.flush();
        } catch (Throwable t) {
            SelfLog.error("Failed to write digest log " + digestLogType, t);
        }
    }

    public AtomicBoolean getIsDigestFileInited() {
        return isDigestFileInited;
    }

    public String getDigestLogType() {
        return digestLogType;
    }

    public String getDigestRollingPolicy() {
        return digestRollingPolicy;
    }

    public String getDigestLogReserveConfig() {
        return digestLogReserveConfig;
    }

    public SpanEncoder getContextEncoder() {
        return contextEncoder;
    }
}
