/* Stand-in for the maker's SOFATracer core async appender manager: spans are queued and a worker thread encodes
   each with the encoder registered under the span's log type, writes it to that appender and flushes
   (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.manager;

import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.core.appender.encoder.SpanEncoder;
import com.alipay.common.tracer.core.appender.file.LoadTestAwareAppender;
import com.alipay.common.tracer.core.appender.self.SelfLog;
import com.alipay.common.tracer.core.span.SofaTracerSpan;
import com.alipay.common.tracer.core.utils.TracerUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncCommonDigestAppenderManager {

    private final Map<String, TraceAppender> appenders = new ConcurrentHashMap<String, TraceAppender>();
    private final Map<String, SpanEncoder>   encoders  = new ConcurrentHashMap<String, SpanEncoder>();
    private final BlockingQueue<SofaTracerSpan> queue;

    public AsyncCommonDigestAppenderManager(int queueSize) {
        // Spans wait in this bounded ArrayBlockingQueue until the single daemon thread that start
        // creates takes them; SOFATracer's own manager uses an LMAX Disruptor ring buffer instead.
        this.queue = new ArrayBlockingQueue<SofaTracerSpan>(queueSize);
    }

    public void start(String workerName) {
        Thread worker = new Thread(workerName) {
            @Override
            public void run() {
                while (true) {
                    try {
                        write(queue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    @SuppressWarnings("unchecked")
    private void write(SofaTracerSpan span) {
        String logType = span.getLogType();
        TraceAppender appender = logType == null ? null : appenders.get(logType);
        SpanEncoder encoder = logType == null ? null : encoders.get(logType);
        if (appender == null || encoder == null) {
            SelfLog.warn("No appender for log type " + logType + ", span dropped");
            return;
        }
        try {
            String line = encoder.encode(span);
            if (appender instanceof LoadTestAwareAppender) {
                ((LoadTestAwareAppender) appender).append(line, TracerUtils.isLoadTest(span));
            } else {
                appender.append(line);
            }
            appender.flush();
        } catch (Throwable t) {
            SelfLog.error("Failed to write " + logType, t);
        }
    }

    public boolean isAppenderAndEncoderExist(String logType) {
        return logType != null && appenders.containsKey(logType) && encoders.containsKey(logType);
    }

    public void addAppender(String logType, TraceAppender appender, SpanEncoder encoder) {
        appenders.put(logType, appender);
        encoders.put(logType, encoder);
    }

    public boolean append(SofaTracerSpan span) {
        boolean offered = queue.offer(span);
        if (!offered) {
            SelfLog.warn("Common digest queue is full, span dropped: " + span);
        }
        return offered;
    }
}
