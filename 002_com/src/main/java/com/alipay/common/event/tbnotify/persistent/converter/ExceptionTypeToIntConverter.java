/*
 * Maps an ExceptionType enum value to its integer ordinal for storage. It maps the stored integers
 * 0, 1 and 2 back to DLQ, IGNORE and EXPIRED, and anything else fails.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.domain.ExceptionType;
import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;

/**
 * <pre>
 * 用于将客户端domain对象中的ExceptionType转换为数据库表中值
 * 或完成以上的逆向过程。
 * </pre>
 */
public class ExceptionTypeToIntConverter implements UserTypeConverter {

    public Object from(Object dbData, DBSpecial dbspecial) {
        if (dbData == null) {
            return null;
        }
        // Only Integer passes; a Long or other numeric type returned by the driver is rejected,
        // not narrowed.
        if (!(dbData instanceof Integer)) {
            throw new ConvertException("ExceptionTypeToIntConverter.from: 输入参数类型不正确");
        }
        int type = (Integer) dbData;
        switch (type) {
        case 0:
            return ExceptionType.DLQ;
        case 1:
            return ExceptionType.IGNORE;
        case 2:
            return ExceptionType.EXPIRED;
        }
        // Any other integer, such as 3 or -1, has no mapping and raises ConvertException.
        throw new ConvertException("未知的ExceptionType:" + type);
    }

    public Object to(Object origValue, DBSpecial dbspecial) {
        if (origValue == null) {
            return null;
        }
        if (!(origValue instanceof ExceptionType)) {
            throw new ConvertException("ExceptionTypeToIntConverter.to: 输入参数类型不正确");
        }
        ExceptionType type = (ExceptionType) origValue;
        // Writes the ordinal, so reads round-trip only while DLQ, IGNORE and EXPIRED keep ordinals
        // 0, 1 and 2. Reordering the enum constants changes what is stored and breaks the mapping
        // in from.
        return type.ordinal();
    }
}
