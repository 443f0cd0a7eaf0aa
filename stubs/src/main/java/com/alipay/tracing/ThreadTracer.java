/* Stand-in for the AJDK method tracing entry point com.alipay.tracing.ThreadTracer (a JVM feature that does not
   exist here; written from this repository's callers). It only records, per thread, that tracing started and
   stopped: one line each in <ztrace.log.dir>/ztrace.log. */
package com.alipay.tracing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class ThreadTracer {

    public static void startMethodTracing() {
        write("start");
    }

    public static void stopMethodTracing() {
        write("stop");
    }

    private static synchronized void write(String event) {
        String dir = System.getProperty("ztrace.log.dir");
        if (dir == null) {
            return;
        }
        new File(dir).mkdirs();
        try {
            Writer w = new FileWriter(new File(dir, "ztrace.log"), true);
            w.write(System.currentTimeMillis() + "," + Thread.currentThread().getName() + "," + event + "\n");
            w.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
