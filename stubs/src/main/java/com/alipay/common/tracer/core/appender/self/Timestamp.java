/* Stand-in for the maker's SOFATracer core Timestamp (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.self;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Timestamp {

    private static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }
    };

    public static String format(long time) {
        return FORMAT.get().format(new Date(time));
    }

    public static String currentTime() {
        return format(System.currentTimeMillis());
    }
}
