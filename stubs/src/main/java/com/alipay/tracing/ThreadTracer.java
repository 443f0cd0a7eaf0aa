/* Stand-in for the AJDK's com.alipay.tracing.ThreadTracer (method tracing built into Alipay's JDK): plain
   start/stop hooks that do nothing, the JVM feature itself does not exist here
   (written from this repository's callers). */
package com.alipay.tracing;

public class ThreadTracer {

    public static void startMethodTracing() {
    }

    public static void stopMethodTracing() {
    }
}
