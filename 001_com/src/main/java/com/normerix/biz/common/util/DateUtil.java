/*
 * Static date helpers that format and parse through a fresh SimpleDateFormat on each call and
 * shift a date through one shared Calendar routine.
 */
package com.normerix.biz.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。
 */
public class DateUtil {
    private static final String NEW_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return 格式化后的日期，date为null时返回null
     */
    public static String format(Date date, String format) {
        if (date == null) {
            return null;
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own instance.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的字符串转为日期，无法解析时返回null。
     */
    public static Date parseDateNewFormat(String sDate) {
        if (sDate == null) {
            return null;
        }
        try {
            // DateFormat.parse reads from the start and may stop early, so trailing text after the
            // seconds still parses.
            return new SimpleDateFormat(NEW_FORMAT).parse(sDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    public static Date addSeconds(Date date, int seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    /**
     * Calendar.add carries into larger fields, so adding 90 minutes to 10:45 gives 12:15 in the
     * default time zone.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }
}
