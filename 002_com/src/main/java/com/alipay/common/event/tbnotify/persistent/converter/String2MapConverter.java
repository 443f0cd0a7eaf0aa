package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;
import com.taobao.notify.tools.StringTools;

import java.util.Map;

/**
 * <pre>
 * 将以\u0001、\u0002分隔的键值序列字符串转换为java.util.Map对象
 * 或完成相反的操作
 * </pre>
 * 
 * @see com.alipay.common.event.tbnotify.persistent.UserTypeConverter
 * @see com.alipay.common.event.tbnotify.persistent.annotation.Column
 */
public class String2MapConverter implements UserTypeConverter {
    
    public Object from(Object dbData,DBSpecial dbspecial) {
        
        if(dbData==null){
            return null;
        }
        if(!(dbData instanceof String)){
            throw new ConvertException("String2MapConverter.from:输入参数不正确");
        }
        return StringTools.string2Map((String)dbData, "\u0001", "\u0002");
        
    }

    public Object to(Object origValue,DBSpecial dbspecial) {
        
        if(origValue==null){
            return null;
        }
        if(!(origValue instanceof Map)){
            throw new ConvertException("String2MapConverter.to:输入参数不正确");
        }
        return StringTools.map2String((Map)origValue, "\u0001", "\u0002");
    }

}
