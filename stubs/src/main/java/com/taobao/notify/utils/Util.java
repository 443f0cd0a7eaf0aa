/* Stand-in for the maker's com.taobao.notify client (Notify message broker): date formatting (written from this repository's callers). */
package com.taobao.notify.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
