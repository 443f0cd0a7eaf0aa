/* Stand-in for the maker's com.alibaba.common.convert.Convert: converts Strings and Numbers to the simple types the
 * callers ask for (written from this repository's callers). */
package com.alibaba.common.convert;

import java.math.BigDecimal;
import java.math.BigInteger;

public class Convert {
    public static Object asType(Class targetType, Object value) {
        if (value == null || targetType.isInstance(value)) {
            return value;
        }
        if (targetType == String.class) {
            return value.toString();
        }
        if (targetType == Boolean.class || targetType == boolean.class) {
            return Boolean.valueOf(value.toString().trim());
        }
        Number number = (value instanceof Number) ? (Number) value : new BigDecimal(value.toString().trim());
        if (targetType == Long.class || targetType == long.class) {
            return Long.valueOf(number.longValue());
        }
        if (targetType == Integer.class || targetType == int.class) {
            return Integer.valueOf(number.intValue());
        }
        if (targetType == Short.class || targetType == short.class) {
            return Short.valueOf(number.shortValue());
        }
        if (targetType == Byte.class || targetType == byte.class) {
            return Byte.valueOf(number.byteValue());
        }
        if (targetType == Double.class || targetType == double.class) {
            return Double.valueOf(number.doubleValue());
        }
        if (targetType == Float.class || targetType == float.class) {
            return Float.valueOf(number.floatValue());
        }
        if (targetType == BigDecimal.class) {
            return new BigDecimal(number.toString());
        }
        if (targetType == BigInteger.class) {
            return new BigDecimal(number.toString()).toBigInteger();
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " to " + targetType.getName());
    }

    public static int asInt(Object value) {
        return ((Integer) asType(Integer.class, value)).intValue();
    }

    public static long asLong(Object value) {
        return ((Long) asType(Long.class, value)).longValue();
    }

    public static float asFloat(Object value) {
        return ((Float) asType(Float.class, value)).floatValue();
    }

    public static double asDouble(Object value) {
        return ((Double) asType(Double.class, value)).doubleValue();
    }
}
