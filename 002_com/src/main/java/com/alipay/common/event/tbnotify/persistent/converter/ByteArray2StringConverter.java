package com.alipay.common.event.tbnotify.persistent.converter;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.UserTypeConverter;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;
import com.taobao.notify.utils.UniqId;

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
        if (!(dbData instanceof String) || ((String) dbData).length() % 2 != 0) {
            throw new ConvertException("ByteArray2StringConverter.from:输入参数不正确");
        }
        String str = (String) dbData;
        byte[] bytes = new byte[str.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            throw new ConvertException(e);
        }
        return bytes;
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
