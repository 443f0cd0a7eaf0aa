/* Stand-in for the maker's com.alibaba.common.lang.ClassUtil, handing on to commons-lang ClassUtils
 * (written from this repository's callers). */
package com.alibaba.common.lang;

import org.apache.commons.lang.ClassUtils;

public class ClassUtil {
    /** class name without the package; inner classes as Outer.Inner. */
    public static String getShortClassName(Class clazz) {
        return ClassUtils.getShortClassName(clazz);
    }
}
