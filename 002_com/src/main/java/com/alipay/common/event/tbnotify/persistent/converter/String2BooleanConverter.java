/*
 * Maps a one-character string column to Boolean and back. An exact "1" reads as TRUE and any other
 * string, including "0", "" or "Y", reads as FALSE; writes store "1" or "0".
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;

/**
 * <pre>
 * 对于数据库中字段类型为char(1),或是varchar(1)的一个数据的数据转换
 * 实现将字符串1变为Boolean.TRUE,否者转换为Boolean.FALSE
 * 或实现逆向的操作
 * </pre>
 */
public class String2BooleanConverter implements UserTypeConverter {
    
    
    public Object from(Object dbData,DBSpecial dbspecial) {
        
        if(dbData==null){
            return null;
        }
        if(!(dbData instanceof String)){
            throw new ConvertException("String2BooleanConverter.from:输入参数不正确");
        }
        String str = (String)dbData;
        
        // The string is not trimmed, so a padded value such as "1 " from a char column wider than
        // one reads as FALSE.
        return (null!=str&&str.equals("1"))?Boolean.TRUE:Boolean.FALSE;
    }

    public Object to(Object origValue,DBSpecial dbspecial) {
        
        // Null passes through in both directions, so a null Boolean field writes null, not "0".
        if(origValue==null){
            return null;
        }
        if(!(origValue instanceof Boolean)){
            throw new ConvertException("String2BooleanConverter.to:输入参数不正确");
        }
        
        Boolean b = (Boolean)origValue;
        
        return b.booleanValue()?"1":"0";
    }

}
