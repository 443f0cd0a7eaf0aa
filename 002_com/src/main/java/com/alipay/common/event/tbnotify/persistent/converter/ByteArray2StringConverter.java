/*
 * Converts between a stored hex string and a byte array. from decodes with Commons Codec Hex, and
 * to encodes through UniqId's bytes2string. Both pass null through and reject any other input type
 * with ConvertException.
 */
package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;
import com.taobao.notify.utils.UniqId;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * <pre>
 * 字节数组（消息ID）与十六进制字符串之间的转换
 * </pre>
 */
public class ByteArray2StringConverter implements UserTypeConverter {

    public static String hex2String(byte[] bytes) {
        return UniqId.getInstance().bytes2string(bytes);
    }

    public Object from(Object dbData, DBSpecial dbspecial) {
        if (dbData == null) {
            return null;
        }
        if (!(dbData instanceof String)) {
            throw new ConvertException("ByteArray2StringConverter.from:输入参数不正确");
        }
        try {
            // decodeHex needs an even number of hex digits, so "0aff" gives {10, -1}, while "0af"
            // or a non-hex character raises DecoderException, which is wrapped as an unchecked
            // ConvertException.
            return Hex.decodeHex(((String) dbData).toCharArray());
        } catch (DecoderException e) {
            throw new ConvertException(e);
        }
    }

    public Object to(Object origValue, DBSpecial dbspecial) {
        if (origValue == null) {
            return null;
        }
        if (!(origValue instanceof byte[])) {
            throw new ConvertException("ByteArray2StringConverter.to:输入参数不正确");
        }
        return hex2String((byte[]) origValue);
    }

}
