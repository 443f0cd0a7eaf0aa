/*
 * Converts a JDBC Blob read from the database into whatever dbspecial.getBlobData yields, and
 * passes values bound for the database through unchanged.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * 将Blob转换成为byte[]
 */
public class Blob2ByteArrayConverter implements UserTypeConverter{

    public Object from(Object dbData,DBSpecial dbspecial)  {
        if(dbData==null){
            return null;
        }
        
        // A non-Blob value is rejected rather than passed through, so the mapped column must
        // deliver Blob data.
        if(!(dbData instanceof Blob)){
            throw new ConvertException("Blob2ByteArrayConverter.from:输入参数类型不正确");
        }
        
        Blob blob = (Blob)dbData;
        
        try {
            return dbspecial.getBlobData(blob);
        } catch (SQLException e) {
            // from declares no checked exceptions, so ConvertException must be unchecked; it
            // carries the SQLException as its cause.
            throw new ConvertException(e);
        }
        
    }


    public Object to(Object origValue,DBSpecial dbspecial){
        // There is no reverse conversion here: the field value goes to the database exactly as
        // given.
        return origValue;
    }
    

}
