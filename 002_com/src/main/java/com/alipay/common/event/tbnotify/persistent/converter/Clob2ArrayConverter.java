/*
 * Splits space-separated text read from a Clob column into a String array, and joins a String
 * array back into one space-separated string for writing. Reads rely on
 * TypeConvertUtils.clobToString for the text, and failures in either direction surface as
 * ConvertException.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;
import com.taobao.notify.utils.TypeConvertUtils;

import java.sql.Clob;
import java.util.regex.Pattern;

/**
 * <pre>
 * 将数据库中空格分隔的字符串单独分开，并组成数组返回
 * 或将数组以空格连接为字符串
 * </pre>
 */
public class Clob2ArrayConverter implements UserTypeConverter {

    private final static String SPACE = " ";
    
    /**
     * Compiled once per converter instance and reused by from. Because it splits on a single
     * space, a run of spaces yields empty elements, and since the text is not trimmed first, a
     * leading space gives an empty first element.
     */
    private Pattern              pattern  = Pattern.compile(SPACE);

    public Object from(Object dbData,DBSpecial dbspecial)  {
        if (dbData == null) {
            return null;
        }
        
        if(!(dbData instanceof java.sql.Clob)){
            throw new ConvertException("Clob2ArrayConverter.from:输入参数不正确");
        }
        
        try {
            Clob clob = (Clob)dbData;
            // An empty Clob returns an empty array; splitting an empty string would instead give a
            // one-element array holding "".
            if (null == clob || clob.length() == 0) {
                return new String[0];
            }    
            return pattern.split(TypeConvertUtils.clobToString(clob));
        } catch (Exception e) {
            // Any exception from reading the Clob, including SQL errors from length, is reported
            // as ConvertException with this fixed message.
            throw new ConvertException("Clob2ArrayConverter.from:Clob转换出错");
        } 
           
    }

    public Object to(Object origValue,DBSpecial dbspecial) {

        if (origValue == null) {
            return null;
        }
        if (!(origValue instanceof String[])) {
            throw new ConvertException("Clob2ArrayConverter.to:输入参数不正确");
        }
        String[] values = (String[]) origValue;
        if (values == null || values.length == 0) {
            return "";
        } 
        // Example: {"a","b"} becomes "a b". The final trim strips spaces at the ends, so {"", "a"}
        // becomes "a" rather than " a".
        StringBuilder result = new StringBuilder(values[0]);  
        for (int i = 1; i < values.length; i++) {
            result.append(SPACE);
            result.append(values[i]);
        }
        return result.toString().trim();
    }

}
