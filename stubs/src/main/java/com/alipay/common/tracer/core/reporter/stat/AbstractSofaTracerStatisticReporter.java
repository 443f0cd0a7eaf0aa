/* Stand-in for the maker's SOFATracer core stat reporter: sums {count, duration ms} per StatKey and writes them
   to the stat log every "stat_log_interval" seconds (re-read each cycle), one line per key:
   time,key,count,total ms,result,end (written from this repository's callers). */
package com.alipay.common.tracer.core.reporter.stat;

import com.alipay.common.tracer.core.appender.builder.XStringBuilder;
import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.appender.self.Timestamp;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractSofaTracerStatisticReporter implements SofaTracerStatisticReporter {

    private static final List<AbstractSofaTracerStatisticReporter> REPORTERS = new CopyOnWriteArrayList<AbstractSofaTracerStatisticReporter>();

    static {
        // One daemon thread serves every registered reporter: it wakes every 200 ms, re-reads the
        // interval (a missing or unparsable value keeps 60 s) and prints all reporters once the
        // interval has passed. SOFATracer runs the printing on a fixed-rate scheduled executor
        // instead.
        Thread daemon = new Thread("Tracer-Stat-Reporter") {
            @Override
            public void run() {
                long last = System.currentTimeMillis();
                while (true) {
                    try {
                        Thread.sleep(200);
                        long interval = 60;
                        try {
                            interval = Long.parseLong(SofaTracerConfiguration.getProperty(
                                SofaTracerConfiguration.STAT_LOG_INTERVAL).trim());
                        } catch (Exception e) {
                            // keep 60 seconds
                        }
                        long now = System.currentTimeMillis();
                        if (now - last >= interval * 1000) {
                            last = now;
                            for (AbstractSofaTracerStatisticReporter reporter : REPORTERS) {
                                reporter.print();
                            }
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable t) {
                        SelfLog.error("stat log cycle failed", t);
                    }
                }
            }
        };
        daemon.setDaemon(true);
        daemon.start();
    }

    protected final String          statTracerName;
    private final String            rollingPolicy;
    private final String            logReserveConfig;
    private LoadTestAwareAppender   appender;
    private Map<StatKey, long[]>    statData = new HashMap<StatKey, long[]>();

    public AbstractSofaTracerStatisticReporter(String statTracerName, String rollingPolicy,
                                               String logReserveConfig) {
        this.statTracerName = statTracerName;
        this.rollingPolicy = rollingPolicy;
        this.logReserveConfig = logReserveConfig;
        REPORTERS.add(this);
    }

    @Override
    public void reportStat(SofaTracerSpan span) {
        doReportStat(span);
    }

    public abstract void doReportStat(SofaTracerSpan span);

    protected synchronized void addStat(StatKey statKey, long... values) {
        long[] sums = statData.get(statKey);
        if (sums == null) {
            statData.put(statKey, values.clone());
        } else {
            for (int i = 0; i < sums.length && i < values.length; i++) {
                sums[i] += values[i];
            }
        }
    }

    protected String buildString(String... keys) {
        XStringBuilder sb = new XStringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i < keys.length - 1) {
                sb.append(keys[i]);
            } else {
                sb.appendRaw(keys[i]);
            }
        }
        return sb.toString();
    }

    /** writes the sums of the cycle to the stat log and starts a new cycle */
    public void print() {
        Map<StatKey, long[]> toPrint;
        synchronized (this) {
            if (statData.isEmpty()) {
                return;
            }
            toPrint = statData;
            statData = new HashMap<StatKey, long[]>();
        }
        try {
            if (appender == null) {
                appender = LoadTestAwareAppender.createLoadTestAwareTimedRollingFileAppender(
                    statTracerName, rollingPolicy, logReserveConfig);
            }
            String time = Timestamp.format(System.currentTimeMillis());
            for (Map.Entry<StatKey, long[]> entry : toPrint.entrySet()) {
                StatKey key = entry.getKey();
                XStringBuilder xsb = new XStringBuilder();
                xsb.append(time).append(key.getKey());
                for (long value : entry.getValue()) {
                    xsb.append(value);
                }
                xsb.append(key.getResult()).appendEnd(key.getEnd());
                appender.append(xsb.toString(), key.isLoadTest());
            }
            appender.flush();
        } catch (Throwable t) {
            SelfLog.error("Failed to write stat log " + statTracerName, t);
        }
    }
}
