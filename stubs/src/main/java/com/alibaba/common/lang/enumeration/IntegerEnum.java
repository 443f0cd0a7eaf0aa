/* Stand-in for the maker's com.alibaba.common.lang.enumeration.IntegerEnum: an Enum whose value is an Integer, given
 * with create(int) or numbered in creation order (written from this repository's callers). */
package com.alibaba.common.lang.enumeration;

public abstract class IntegerEnum extends Enum {
    private static final long serialVersionUID = 1L;

    protected static Enum create(int value) {
        return createEnum(null, Integer.valueOf(value));
    }
}
