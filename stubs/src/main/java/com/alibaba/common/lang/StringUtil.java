/* Stand-in for the maker's com.alibaba.common.lang.StringUtil: commons-lang StringUtils plus the members the callers
 * need that StringUtils lacks (written from this repository's callers). */
package com.alibaba.common.lang;

import org.apache.commons.lang.StringUtils;

public class StringUtil extends StringUtils {
    public static final String EMPTY_STRING = "";

    /** null -> "", else the string itself. */
    public static String defaultIfNull(String str) {
        return str == null ? EMPTY_STRING : str;
    }

    public static String toUpperCase(String str) {
        return upperCase(str);
    }
}
