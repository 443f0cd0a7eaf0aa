/* Stand-in for the maker's SOFATracer core extension factory: calls the SpanExtensions registered through
   java.util.ServiceLoader (none are registered in this repository) (written from this repository's callers). */
package com.alipay.common.tracer.core.extensions;

import com.alipay.common.tracer.core.span.SofaTracerSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class SpanExtensionFactory {

    private static final List<SpanExtension> EXTENSIONS = new ArrayList<SpanExtension>();

    static {
        for (SpanExtension extension : ServiceLoader.load(SpanExtension.class)) {
            EXTENSIONS.add(extension);
        }
    }

    public static void logStartedSpan(SofaTracerSpan span) {
        for (SpanExtension extension : EXTENSIONS) {
            extension.logStartedSpan(span);
        }
    }

    public static void logStoppedSpan(SofaTracerSpan span) {
        for (SpanExtension extension : EXTENSIONS) {
            extension.logStoppedSpan(span);
        }
    }

    public static void logStoppedSpanInRunnable(SofaTracerSpan span) {
        for (SpanExtension extension : EXTENSIONS) {
            extension.logStoppedSpanInRunnable(span);
        }
    }
}
