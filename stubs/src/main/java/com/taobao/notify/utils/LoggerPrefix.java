/* Stand-in for the maker's com.taobao.notify client (Notify message broker): log line prefix per class (written from this repository's callers). */
package com.taobao.notify.utils;

public class LoggerPrefix {

    public static String makeLogPrefix(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "] ";
    }
}
