/* Stand-in for the maker's SOFATracer core LogData: one timed event logged on a span
   (written from this repository's callers). */
package com.alipay.common.tracer.core.span;

import java.util.Map;

public class LogData {

    private final long           time;
    private final Map<String, ?> fields;

    public LogData(long time, Map<String, ?> fields) {
        this.time = time;
        this.fields = fields;
    }

    public long getTime() {
        return time;
    }

    public Map<String, ?> getFields() {
        return fields;
    }
}
