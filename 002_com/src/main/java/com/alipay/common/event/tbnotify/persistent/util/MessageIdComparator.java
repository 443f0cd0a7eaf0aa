/*
 * Orders message id strings by String.compareTo, lexicographic by UTF-16 code unit; a null id on
 * either side throws NullPointerException.
 */
package com.alipay.common.event.tbnotify.persistent.util;

import java.util.Comparator;

public class MessageIdComparator implements Comparator<String> {
    private static MessageIdComparator instance = new MessageIdComparator();

    public static MessageIdComparator getInstance() {
        return instance;
    }

    public int compare(String o1, String o2) {
        return o1.compareTo(o2);
    }
}
