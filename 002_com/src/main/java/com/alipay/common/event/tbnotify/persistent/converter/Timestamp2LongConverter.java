/*
 * Converts between a JDBC Timestamp column and epoch milliseconds held as a Long. Null passes
 * through in both directions.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;

import java.sql.Timestamp;

/**
 * <pre>
 * 数据库中Datetime/Timestamp类型的转换
 * 将数据库中的时间转换java中的毫秒数
 * 或完成相反逆过程的转换
 * </pre>
 */
public class Timestamp2LongConverter implements UserTypeConverter {
    
    public Object from(Object dbData,DBSpecial dbspecial) {
        
        if(dbData==null){
            return null;
        }
        
        if(!(dbData instanceof Timestamp)){
            throw new ConvertException("Timestamp2LongConverter.from:输入参数不正确");
        }
        Timestamp timestamp = (Timestamp)dbData;
        // getTime returns milliseconds since the epoch, so any sub-millisecond nanos in the
        // Timestamp are lost; the long is autoboxed to Long.
        return timestamp.getTime();
        
    }

    public Object to(Object origValue,DBSpecial dbspecial){
        
        if(origValue==null){
            return null;
        }
        // Only Long is accepted; an Integer millisecond value is rejected rather than widened.
        if(!(origValue instanceof Long)){
            throw new ConvertException("Timestamp2LongConverter.to:输入参数不正确");
        }
        // The Long is unboxed into the Timestamp constructor, so 0L gives the epoch instant and
        // from of this result returns the same millisecond value.
        return new Timestamp((Long)origValue);
    }
}
