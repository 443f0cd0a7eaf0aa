/* Stand-in for the maker's com.alibaba.common.lang.enumeration.EnumUtil: look-ups among the registered constants of
 * an Enum class, initialising the class first (written from this repository's callers). */
package com.alibaba.common.lang.enumeration;

import java.util.ArrayList;
import java.util.List;

public class EnumUtil {
    public static Enum getEnumByValue(Class enumClass, Object value) {
        List<Enum> list = getEnums(enumClass);
        for (int i = 0; i < list.size(); i++) {
            Enum e = list.get(i);
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }

    public static Enum getEnumByName(Class enumClass, String name) {
        List<Enum> list = getEnums(enumClass);
        for (int i = 0; i < list.size(); i++) {
            Enum e = list.get(i);
            if (e.getName() != null && e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    public static boolean isNameDefined(Class enumClass, String name) {
        return getEnumByName(enumClass, name) != null;
    }

    private static List<Enum> getEnums(Class enumClass) {
        try {
            Class.forName(enumClass.getName(), true, enumClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        List<Enum> list = Enum.getEnumList(enumClass);
        synchronized (list) {
            return new ArrayList<Enum>(list);
        }
    }
}
