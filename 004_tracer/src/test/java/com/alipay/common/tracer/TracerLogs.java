package com.alipay.common.tracer;

import com.alipay.common.tracer.core.context.trace.SofaTraceContext;
import com.alipay.common.tracer.core.holder.SofaTraceContextHolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: reads back the lines of the tracer logs. The surefire configuration of the module points
 * logging.path at a fresh folder under target/tracer-test-logs and sets stat_log_interval to 1 second.
 */
public class TracerLogs {

    /**
     * Logs are read from the "tracelog" folder under the logging.path system property, which the
     * surefire run sets to a fresh folder.
     */
    public static File file(String logName) {
        return new File(System.getProperty("logging.path") + "/tracelog", logName);
    }

    /**
     * A log not yet created reads as no lines, so awaitLine keeps polling instead of failing
     * before the asynchronous writer opens the file.
     */
    public static List<String> lines(String logName) throws IOException {
        File f = file(logName);
        return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)
            : Collections.<String> emptyList();
    }

    /** waits (up to 5 s) for a line of the log holding every part, and returns it */
    public static String awaitLine(String logName, String... parts) throws Exception {
        // The deadline is checked only after a full scan. A line that appears just before it
        // expires is still found. The failure message reads the file once more so it shows the
        // latest content.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            for (String line : lines(logName)) {
                // With no parts given, the first line of the log matches.
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    return line;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no line with " + java.util.Arrays.toString(parts) + " in "
                                         + logName + ": " + lines(logName));
            }
            Thread.sleep(100);
        }
    }

    /**
     * Clears only the calling thread's context, so one test's trace does not leak into the next
     * test run on the same thread.
     */
    public static void clearContext() {
        SofaTraceContext ctx = SofaTraceContextHolder.getSofaTraceContext();
        ctx.clear();
    }
}
