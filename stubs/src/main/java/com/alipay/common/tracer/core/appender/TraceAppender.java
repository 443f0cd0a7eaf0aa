/* Stand-in for the maker's SOFATracer core TraceAppender (written from this repository's callers). */
package com.alipay.common.tracer.core.appender;

import java.io.IOException;

public interface TraceAppender {

    void append(String log) throws IOException;

    void flush();
}
