/*
 * Stores Properties in a database as an encrypted string and reads them back. encrypt serialises
 * the properties and then Blowfish-encrypts the text, and decrypt reverses both steps. match
 * decrypts a stored value and compares it with the given properties.
 */
package com.normerix.biz.common.util;

import com.alipay.common.lang.PropertiesUtil;
import com.alipay.common.lang.crypto.BlowfishEncrypter;

import java.util.Properties;

/**
 * 数据校验实现
 */
public class DataMatchUtil {

    /**
     * 将数据加密成可保存于数据库中的字符串格式
     * 
     * @param properties 待加密的数据
     * @return 加密后的字符串
     */
    public static String encrypt(Properties properties) {
        String clearText = PropertiesUtil.convert2String(properties, true);
        String cryptoText = BlowfishEncrypter.getEncrypter().encrypt(clearText);
        return cryptoText;
    }

    /**
     * 将从数据库中读出的字符串解密成原来的数据格式(Properties)
     * 
     * @param encrypted 加密后的字符串
     * @return 解密后的数据
     */
    public static Properties decrypt(String encrypted) {
        String clearText = BlowfishEncrypter.getEncrypter().decrypt(encrypted);
        // The text is restored using the GBK charset, the same as in match.
        return PropertiesUtil.restoreFromString(clearText, "GBK");
    }

    /**
     * 将从数据库中读出的字符串解密成原来的数据格式，与传入的数据对比，返回对比结果
     * 
     * @param properties 待对比的数据
     * @param encrypted 加密后的字符串
     * @return 数据一致时为true
     */
    public static boolean match(Properties properties, String encrypted) {
        String clearText = BlowfishEncrypter.getEncrypter().decrypt(encrypted);
        Properties encryptProps = PropertiesUtil.restoreFromString(clearText, "GBK");
        // Properties.equals compares the whole key-value map, so an extra or missing key on either
        // side gives false.
        if (properties.equals(encryptProps)) {
            return true;
        } else {
            return false;
        }
    }
}
