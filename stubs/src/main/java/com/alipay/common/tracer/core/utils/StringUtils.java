/* Stand-in for the maker's SOFATracer core StringUtils: blank checks and the k=v& baggage format
   (written from this repository's callers). */
package com.alipay.common.tracer.core.utils;

import java.util.Map;

public class StringUtils {

    public static final String EMPTY_STRING = "";

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** k1=v1&k2=v2& ; '%', '&' and '=' inside keys and values are escaped */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(escape(entry.getKey())).append('=').append(escape(entry.getValue()))
                .append('&');
        }
        return sb.toString();
    }

    public static void stringToMap(String str, Map<String, String> map) {
        if (str == null || str.length() == 0 || map == null) {
            return;
        }
        for (String pair : str.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(unescape(pair.substring(0, eq)), unescape(pair.substring(eq + 1)));
            }
        }
    }

    public static String escapeComma(String str) {
        return str == null ? null : str.replace(",", "%2C");
    }

    private static String escape(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }

    private static String unescape(String str) {
        return str.replace("%3D", "=").replace("%26", "&").replace("%25", "%");
    }
}
