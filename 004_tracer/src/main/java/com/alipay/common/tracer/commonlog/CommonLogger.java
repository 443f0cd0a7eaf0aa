/*
 * Writes one line per operation of a caller-defined log: a thread starts a log, fills named slots
 * and ends it, and the finished record goes through a disk reporter under the LogConfig's log
 * name. startLog stores a SortableLogContext in a per-instance thread-local and addLogSlot writes
 * into it. endLog removes it, copies trace identity from the thread's current AbstractLogContext,
 * stamps end and elapsed times, and reports it. Every instance shares one static asynchronous
 * appender manager; each reporter registers an appender for its log name on its first report and
 * then hands records to that manager. Calls must run as startLog, any number of addLogSlot calls,
 * then endLog, all on one thread.
 */
package com.alipay.common.tracer.commonlog;

import com.alipay.common.tracer.TracerConfiguration;
import com.alipay.common.tracer.TracerException;
import com.alipay.common.tracer.TracerFactory;
import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.context.ContextType;
import com.alipay.common.tracer.core.SofaTracer;
import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.manager.AsyncCommonDigestAppenderManager;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.extensions.SpanExtensionFactory;
import com.alipay.common.tracer.core.reporter.digest.DiskReporterImpl;
import com.alipay.common.tracer.core.reporter.facade.Reporter;
import com.alipay.common.tracer.core.reporter.stat.SofaTracerStatisticReporter;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.middleware.constants.AlipayTracerConstants;

public class CommonLogger {

    /**
     * Shared by every CommonLogger in the class loader. Appenders are keyed by log name, so
     * instances with the same log name write through one appender.
     */
    public static AsyncCommonDigestAppenderManager commonLoggerManager = new AsyncCommonDigestAppenderManager(
                                                                           1024);

    static {
        // Runs once at class load, before any constructor, so every reporter finds the manager
        // already started when it first appends.
        commonLoggerManager.start("Tracer Common Logger");
    }

    /**
     * Supplies the log name and the ordered slot list that each SortableLogContext created by
     * startLog reads.
     */
    private LogConfig                              logConfig;

    /**
     * generateSofaTracerSpan reaches this tracer through TracerFactory.getCommonLogger to start a
     * fallback span.
     */
    private SofaTracer                             sofaTracer;

    /**
     * Disk reporter for this log name; endLog passes each finished context to it.
     */
    private Reporter                               reporter;

    /**
     * Not static, so each CommonLogger tracks its own open log per thread, and a thread can have
     * one open log per instance.
     */
    private ThreadLocal<SortableLogContext>        sortableLogContextTl = new ThreadLocal<SortableLogContext>();

    /**
     * Rolling policy and reserve days come from global tracer properties rather than from
     * LogConfig, so they are the same for every CommonLogger and only the log name differs. The
     * reserve value goes through String.valueOf, so a null property becomes the string "null". No
     * statistic reporter is passed.
     */
    public CommonLogger(LogConfig logConfig) {
        this.logConfig = logConfig;
        String logName = logConfig.getLogName();
        this.reporter = new CommonLoggerDiskReporterImpl(logName,
            SofaTracerConfiguration.getProperty(TracerConfiguration.TRACER_GLOBAL_ROLLING_KEY),
            String.valueOf(SofaTracerConfiguration.getProperty(TracerConfiguration.TRACER_GLOBAL_LOG_RESERVE_DAY)),
            new CommonLoggerDigestEncoder(), null);

        this.sofaTracer = new SofaTracer.Builder(AlipayTracerConstants.COMMONLOGGER_TYPE).withClientReporter(reporter)
            .build();
    }

    /**
     * The SortableLogContext constructor calls this when the thread has no current
     * AbstractLogContext. The factory supplies the CommonLogger for this config, and a span named
     * "commonloggerDefault" is started from that logger's tracer. The cast requires start() to
     * return a SofaTracerSpan.
     */
    public static SofaTracerSpan generateSofaTracerSpan(LogConfig logConfig) {
        return (SofaTracerSpan) TracerFactory.getCommonLogger(logConfig).getSofaTracer()
            .buildSpan("commonloggerDefault").start();

    }

    /**
     * A second call before endLog throws instead of overwriting, so an unfinished log is never
     * replaced silently. The start time taken here is what endLog later subtracts to get the
     * elapsed time.
     */
    public SortableLogContext startLog() throws TracerException {
        if (sortableLogContextTl.get() != null) {
            throw new TracerException("Must invoke endLog before start a log.");
        }
        // The constructor uses the thread's current AbstractLogContext as parent data, or starts a
        // fresh span if there is none.
        SortableLogContext sortableLogContext = new SortableLogContext(logConfig);
        sortableLogContext.setLogType(String.valueOf(ContextType.TYPE_COMMON));
        sortableLogContext.setStartTime(System.currentTimeMillis());
        sortableLogContextTl.set(sortableLogContext);
        return sortableLogContext;
    }

    /**
     * Requires startLog on this thread first. Otherwise the thread-local is empty and the call
     * throws NullPointerException.
     */
    public void addLogSlot(LogSlot logSlot, String value) {
        //each value of slot can be put many times, and the last one is valid.
        SortableLogContext sortableLogContext = sortableLogContextTl.get();
        // Slots that are not in the LogConfig are dropped by the context without error.
        sortableLogContext.addLogSlot(logSlot, value);
    }

    /**
     * Both failure checks come after the thread-local has been cleared, so after either exception
     * the open log is discarded and the thread can call startLog again.
     */
    public void endLog() throws TracerException {
        AbstractLogContext abstractLogContext = AbstractLogContext.get();
        SortableLogContext sortableLogContext = sortableLogContextTl.get();
        //gc static data, also when this log cannot end.
        sortableLogContextTl.remove();
        if (abstractLogContext == null) {
            throw new TracerException("Current TracerLogContext is null.");
        }
        if (sortableLogContext == null) {
            throw new TracerException("Current SortableLogContext is null.");
        }

        //sync stopped context data from AbstractLogContext
        sortableLogContext.setBackupAbstractLogContext(abstractLogContext);
        // End time and elapsed time come from two separate clock reads, so elapsed can differ from
        // end minus start by a millisecond.
        sortableLogContext.setEndTime(System.currentTimeMillis());
        sortableLogContext.setTimeElapse();

        // The backup context must be set before this call, because the encoder reads the trace id,
        // rpc id and app name through it.
        reporter.report(sortableLogContext);

        // Runs after the report, so extensions see the context with its end and elapsed times
        // already filled in.
        SpanExtensionFactory.logStoppedSpan(sortableLogContext);
    }

    /**
     * Registers its appender lazily on the first report and writes through the shared static
     * manager rather than through an appender of its own.
     */
    private class CommonLoggerDiskReporterImpl extends DiskReporterImpl {

        /**
         * Creates a new instance Disk reporter.
         * 
         * @param digestLogType
         * @param digestRollingPolicy
         * @param digestLogReserveConfig
         * @param contextEncoder
         * @param statReporter
         */
        public CommonLoggerDiskReporterImpl(String digestLogType, String digestRollingPolicy,
                                            String digestLogReserveConfig,
                                            SpanEncoder contextEncoder,
                                            SofaTracerStatisticReporter statReporter) {
            // digestLogType receives the LogConfig log name. It is passed to the appender factory
            // and also serves as the manager's key for this log.
            super(digestLogType, digestRollingPolicy, digestLogReserveConfig, contextEncoder,
                statReporter);
        }

        /**
         * @see com.alipay.common.tracer.core.reporter.digest
         * .AbstractDiskReporter#digestReport(SofaTracerSpan tracerSpan)
         * @param tracerSpan
         */
        @Override
        public void digestReport(SofaTracerSpan tracerSpan) {
            // This check takes no lock; initDigestFile checks again under the lock, so once the
            // flag is set, later calls skip initialization entirely.
            if (!getIsDigestFileInited().get()) {
                initDigestFile();
            }
            // Appends through whatever appender is registered under this log name, which may
            // belong to another instance with the same name. If none is registered, the record is
            // dropped and only a warning is written.
            if (commonLoggerManager.isAppenderAndEncoderExist(getDigestLogType())) {
                commonLoggerManager.append(tracerSpan);
            } else {
                SelfLog.warn(tracerSpan.toString()
                             + " have no logType set, so ignore data persistence.");
            }

        }

        /**
         * Locks on this reporter instance. The re-check makes any caller that waited on the lock
         * return immediately once the first caller has finished.
         */
        synchronized private void initDigestFile() {
            if (this.getIsDigestFileInited().get()) {
                return;
            }
            // The appender is built before the existence check. When this log name is already
            // registered, the existing appender and encoder stay in place and the new one is not
            // added.
            TraceAppender digestTraceAppender = LoadTestAwareAppender
                .createLoadTestAwareTimedRollingFileAppender(this.getDigestLogType(),
                    getDigestRollingPolicy(), this.getDigestLogReserveConfig());
            if (!commonLoggerManager.isAppenderAndEncoderExist(this.getDigestLogType())) {
                commonLoggerManager.addAppender(this.getDigestLogType(), digestTraceAppender,
                    getContextEncoder());
            }
            // The flag is set last, so the lock-free check in digestReport passes only after
            // registration has been attempted.
            this.getIsDigestFileInited().set(true);
        }
    }

    /**
     * CommonLogger.generateSofaTracerSpan uses this, through TracerFactory.getCommonLogger, to
     * start spans when no log context is current.
     */
    public SofaTracer getSofaTracer() {
        return sofaTracer;
    }
}
