/* Stand-in for the maker's SOFATracer core SpanEncoder (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.encoder;

import java.io.IOException;

public interface SpanEncoder<T> {

    String encode(T span) throws IOException;
}
