/* Stand-in for the maker's SOFATracer core LogData: one event logged on a span; the callers here only copy a
   span's logs, none makes one (written from this repository's callers). */
package com.alipay.common.tracer.core.span;

public class LogData {
}
