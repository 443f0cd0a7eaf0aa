/* Stand-in for the maker's SOFATracer core XStringBuilder: builds one comma-separated log line
   (written from this repository's callers). */
package com.alipay.common.tracer.core.appender.builder;

import com.alipay.common.tracer.core.utils.StringUtils;

import java.util.Map;

public class XStringBuilder {

    public static final char   DEFAULT_SEPARATOR = ',';

    private StringBuilder      sb                = new StringBuilder(256);

    public XStringBuilder append(String str) {
        sb.append(str == null ? "" : str).append(DEFAULT_SEPARATOR);
        return this;
    }

    public XStringBuilder append(long value) {
        sb.append(value).append(DEFAULT_SEPARATOR);
        return this;
    }

    public XStringBuilder append(int value) {
        sb.append(value).append(DEFAULT_SEPARATOR);
        return this;
    }

    public XStringBuilder append(Map<String, String> map) {
        return append(StringUtils.mapToString(map));
    }

    public XStringBuilder appendEnd(String str) {
        sb.append(str == null ? "" : str).append('\n');
        return this;
    }

    public XStringBuilder appendEnd(Map<String, String> map) {
        return appendEnd(StringUtils.mapToString(map));
    }

    public XStringBuilder appendEscape(String str) {
        return append(StringUtils.escapeComma(str));
    }

    public XStringBuilder appendEscapeEnd(String str) {
        return appendEnd(StringUtils.escapeComma(str));
    }

    public XStringBuilder appendRaw(String str) {
        sb.append(str == null ? "" : str);
        return this;
    }

    public XStringBuilder reset() {
        sb.setLength(0);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
