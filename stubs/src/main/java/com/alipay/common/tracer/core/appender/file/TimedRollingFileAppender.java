/* Stand-in for the maker's SOFATracer core time-rolled file appender: appends lines to
   ${logdir}/<logName>; when the time suffix of the rolling policy changes, the file is renamed to
   <logName><suffix> and files older than the reserve config ("7" days or "0D2H") are deleted
   (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.file;

import com.alipay.common.tracer.core.appender.TraceAppender;
import com.alipay.common.tracer.core.configuration.SofaTracerConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimedRollingFileAppender implements TraceAppender {

    private final File             file;
    private final SimpleDateFormat rollingFormat;
    private final long             reserveMillis;
    private String                 currentSuffix;
    private Writer                 writer;

    public TimedRollingFileAppender(String logName, String rollingPolicy, String logReserveConfig) {
        this.file = new File(SofaTracerConfiguration.getLogDir(), logName);
        this.rollingFormat = new SimpleDateFormat(rollingPolicy == null ? "'.'yyyy-MM-dd"
            : rollingPolicy);
        this.reserveMillis = parseReserve(logReserveConfig);
    }

    /** "7" = 7 days, "0D2H" = 0 days 2 hours */
    static long parseReserve(String config) {
        long hour = 3600L * 1000;
        if (config == null || config.trim().length() == 0) {
            return 7 * 24 * hour;
        }
        String c = config.trim().toUpperCase();
        try {
            int d = c.indexOf('D');
            if (d < 0) {
                return Long.parseLong(c) * 24 * hour;
            }
            long days = Long.parseLong(c.substring(0, d));
            String rest = c.substring(d + 1);
            long hours = rest.endsWith("H") ? Long.parseLong(rest.substring(0, rest.length() - 1)) : 0;
            return days * 24 * hour + hours * hour;
        } catch (NumberFormatException e) {
            return 7 * 24 * hour;
        }
    }

    @Override
    public synchronized void append(String log) throws IOException {
        String suffix = rollingFormat.format(new Date());
        if (writer == null) {
            file.getParentFile().mkdirs();
            if (file.exists() && currentSuffix == null) {
                currentSuffix = rollingFormat.format(new Date(file.lastModified()));
            }
        }
        if (currentSuffix != null && !currentSuffix.equals(suffix) && file.exists()) {
            roll(currentSuffix);
        }
        currentSuffix = suffix;
        if (writer == null) {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        }
        writer.write(log);
    }

    private void roll(String oldSuffix) throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
        file.renameTo(new File(file.getParentFile(), file.getName() + oldSuffix));
        File[] olds = file.getParentFile().listFiles();
        long limit = System.currentTimeMillis() - reserveMillis;
        if (olds != null) {
            for (File old : olds) {
                if (old.getName().startsWith(file.getName() + ".") && old.lastModified() < limit) {
                    old.delete();
                }
            }
        }
    }

    @Override
    public synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
