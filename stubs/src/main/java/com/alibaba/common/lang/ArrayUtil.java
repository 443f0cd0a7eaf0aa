/* Stand-in for the maker's com.alibaba.common.lang.ArrayUtil, handing on to commons-lang ArrayUtils
 * (written from this repository's callers). */
package com.alibaba.common.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class ArrayUtil {
    /** "{a,b}", "{}" for null. */
    public static String toString(Object[] array) {
        return ArrayUtils.toString(array);
    }

    /** a mutable list of the elements, null for null. */
    public static List toList(Object[] array) {
        return array == null ? null : new ArrayList(Arrays.asList(array));
    }
}
