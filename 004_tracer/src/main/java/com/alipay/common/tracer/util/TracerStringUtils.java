/*
 * Adds to the core StringUtils the string helpers used by the tracer: flattening text onto one
 * line, joining an array with a separator and a prefix and suffix, and turning "%2C" back into a
 * comma.
 */
package com.alipay.common.tracer.util;

import com.alipay.common.tracer.core.utils.StringUtils;

/**
 * 字符串工具类，在 core StringUtils 之上补充 tracer 自己用到的方法
 */
public class TracerStringUtils extends StringUtils {

    /**
     * 把 str 中的回车、换行、制表符替换成空格后追加到 sb 中
     */
    public static String appendWithSpecialCheck(String str, StringBuilder sb) {
        // A null str appends nothing, so the result is just the current contents of sb.
        if (str == null) {
            return sb.toString();
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // For example "a\r\nb\tc" becomes "a  b c", the carriage return and newline each
            // yielding one space.
            sb.append(c == '\r' || c == '\n' || c == '\t' ? ' ' : c);
        }
        return sb.toString();
    }

    /**
     * 数组转成以 separator 分隔的字符串，Class 取类名，null 为空串
     */
    public static String arrayToString(Object[] array, char separator, String prefix, String suffix) {
        // For example {String.class, null, 3} with ',' and "[" "]" gives "[java.lang.String,,3]";
        // a null array gives just prefix plus suffix, here "[]".
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // The separator goes before every element but the first, so it never trails.
                if (i > 0) {
                    sb.append(separator);
                }
                Object o = array[i];
                sb.append(o == null ? "" : (o instanceof Class ? ((Class<?>) o).getName() : o.toString()));
            }
        }
        return sb.append(suffix == null ? "" : suffix).toString();
    }

    /**
     * escapeComma 的逆操作
     */
    public static String unescapeComma(String str) {
        // A null input stays null instead of turning into an empty string.
        return str == null ? null : str.replace("%2C", ",");
    }
}
