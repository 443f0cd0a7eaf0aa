/*
 * Identity converter: from and to return their argument unchanged, null included, and ignore the
 * DBSpecial argument. Column falls back to it when no converter is named.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;

/**
 * <pre>
 * 默认，不进行数据转换的实现
 * </pre>
 * 
 * @see com.alipay.common.event.tbnotify.persistent.UserTypeConverter
 * @see com.alipay.common.event.tbnotify.persistent.annotation.Column
 */
public class DefaultConverter implements UserTypeConverter {
    
    public Object from(Object dbData,DBSpecial dbspecial) {
        
        return dbData;
        
    }

    public Object to(Object origValue,DBSpecial dbspecial) {
        return origValue;
    }

}
