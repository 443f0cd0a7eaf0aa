/*
 * Converts between a space-separated string column and a String array. Reads trim the string and
 * split it on single spaces; writes join the elements with one space and trim the result.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;

import java.util.regex.Pattern;

/**
 * <pre>
 * 数组转换为字符串，或字符串转为数组, 字符串以空格分隔
 * </pre>
 */
public class String2ArrayConverter implements UserTypeConverter {

    private final static String SPACE = " ";
    
    /**
     * Compiled once per instance. Splitting on one space means a run of spaces inside the text
     * yields empty elements, e.g. "a  b" gives {"a", "", "b"}.
     */
    private Pattern             pattern  = Pattern.compile(SPACE);

    public Object from(Object dbData,DBSpecial dbspecial)  {
        if (dbData == null) {
            return null;
        }
        
        if(!(dbData instanceof String)){
            throw new ConvertException("String2ArrayConverter.from:输入参数不正确");
        }
        
        String str = (String)dbData;
        
        // An empty string returns an empty array. The check runs before trim, so "   " trims to ""
        // and splits to {""}, not to an empty array.
        if (null == str || str.length() == 0) {
            return new String[0];
        }
 
        return pattern.split(str.trim());
        
    }

    public Object to(Object origValue,DBSpecial dbspecial) {

        if (origValue == null) {
            return null;
        }
        if (!(origValue instanceof String[])) {
            throw new ConvertException("String2ArrayConverter.to:输入参数不正确");
        }
        String[] values = (String[]) origValue;
        if (values == null || values.length == 0) {
            return "";
        } 
        // Example: {"a","b","c"} joins to "a b c". The trim then drops spaces at the ends, so a
        // trailing empty element as in {"a",""} gives "a".
        StringBuilder result = new StringBuilder(values[0]);  
        for (int i = 1; i < values.length; i++) {
            result.append(SPACE);
            result.append(values[i]);
        }
        return result.toString().trim();
    }

}
