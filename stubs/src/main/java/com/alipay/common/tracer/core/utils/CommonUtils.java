/* Stand-in for the maker's SOFATracer core CommonUtils (written from this repository's callers). */
package com.alipay.common.tracer.core.utils;

public class CommonUtils {

    public static Number parseNum(Number num, Number defaultValue) {
        return num == null ? defaultValue : num;
    }
}
