/*
 * Parses a duration such as "2m" or "3s" into milliseconds and then converts that Long to the
 * requested class. The text is trimmed first, and digits with no unit letter are taken as
 * milliseconds as they stand. A unit letter must be the last character, and the number before it
 * may have surrounding spaces.
 */
package com.alipay.common.lang.convert;

import com.alibaba.common.convert.Convert;
import com.alibaba.common.lang.StringUtil;

/**
 * 将Text转换成表示时间的对象, 如: "2m", "3s". 其中, s表示秒, m表示分, h表示时, d表示天.
 *
 */
public class Text2TimeConverter extends Text2ObjectConverter {

    /**
     * 一秒等于多少毫秒
     */
    private static final long MILLISECONDS_PER_SECOND = 1000;
    
    /**
     * 一分钟等于多少毫秒
     */
    private static final long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;
    
    /**
     * 一小时等于多少毫秒
     */
    private static final long MILLISECONDS_PER_HOUR   = MILLISECONDS_PER_MINUTE * 60;
    
    /**
     * 一天等于多少毫秒
     */
    private static final long MILLISECONDS_PER_DAY    = MILLISECONDS_PER_HOUR * 24;

    /**
     * 时间char
     */
    private static final char[] chars = new char[] {'d', 'h', 'm', 's'};

    public Object convert(Class targetClass, String text) {
    	text = StringUtil.trim(text);
    	long milliSeconds = getMilliSeconds(text);
        return Convert.asType(targetClass, new Long(milliSeconds));
    }

    /**
     * 得到毫秒数
     * 
     * @param text
     * @return
     */
    protected long getMilliSeconds(String text) {

        // With no lowercase d, h, m or s, the whole text is parsed as milliseconds, so "1500"
        // gives 1500. The search is case-sensitive, so "2M" reaches Long.parseLong and throws
        // NumberFormatException.
        if (StringUtil.indexOfAny(text, chars) == -1) {
        	return Long.parseLong(text);
        } else if (StringUtil.indexOfAny(text, chars) != text.length() - 1) {
        	throw new IllegalArgumentException("字符[" + text + "]格式不正确, 无法解析成表示时间的Long型数据");
        }

        String suffix = StringUtil.right(text, 1);
        // The part before the suffix is trimmed, so "90 s" gives value 90 and then 90 * 1000 =
        // 90000 milliseconds.
        long value = Long.parseLong(StringUtil.trim(StringUtil.left(text, text.length()-1)));
        if (StringUtil.equalsIgnoreCase(suffix, "d")) {
        	return value * MILLISECONDS_PER_DAY;
        } else if (StringUtil.equalsIgnoreCase(suffix, "h")) {
        	return value * MILLISECONDS_PER_HOUR;
        } else if (StringUtil.equalsIgnoreCase(suffix, "m")) {
        	return value * MILLISECONDS_PER_MINUTE;
        } else if (StringUtil.equalsIgnoreCase(suffix, "s")) {
        	return value * MILLISECONDS_PER_SECOND;
        } else {
        	throw new RuntimeException("表达式[" + text + "]中的后缀'" + suffix + "'不支持, 无法解析成表示时间的Long型数据");
        }

    }

}
