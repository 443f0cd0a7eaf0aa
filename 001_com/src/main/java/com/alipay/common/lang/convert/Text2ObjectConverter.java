/*
 * Converts text to an object of the requested class by handing both straight to Convert.asType,
 * with no parsing of its own.
 */
package com.alipay.common.lang.convert;

import com.alibaba.common.convert.Convert;

/**
 * Text转换成Object的TextConverter
 *
 */
public class Text2ObjectConverter implements TextConverter {

    /**
     * @see com.alipay.common.lang.convert.TextConverter#convert(java.lang.Class, java.lang.String)
     */
    public Object convert(Class targetClass, String text) {
        return Convert.asType(targetClass, text);
    }

}
