/*
 * Decrypts Base64-encoded RSA ciphertext with a private key. It also splits a message into a
 * password and its last ten characters, which checkPasswordDate looks up in a list of accepted
 * dates and subStringPassword removes.
 */
package com.normerix.biz.common.util.cryptography;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.security.PrivateKey;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RSA {

    private static final Logger logger     = LoggerFactory.getLogger(RSA.class);

    private static final int LAST_PLACE  = 10;

    /**
     * Decrypt a Base64-encoded String with the given private key
     */
    public String decryptByRSA(PrivateKey priKey, String encrypt) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        long start = System.currentTimeMillis();
        // The platform default charset is used both for the input bytes and for the returned
        // String.
        byte[] clearBytes = cipher.doFinal(Base64.decodeBase64(encrypt.getBytes()));
        logger.debug("RSA解密用时：" + (System.currentTimeMillis() - start) + "毫秒");
        return new String(clearBytes);
    }  
    
    
    public Boolean checkPasswordDate(String message, List dateList){
    	//取密码中的日期位
    	String dateTime = message.substring(message.length()-LAST_PLACE, message.length());
    	return dateList.indexOf(dateTime) == -1 ? false : true;
    	
    }
    
    public String subStringPassword(String message){
    	
    	return message.substring(0, message.length()-LAST_PLACE);
    }
}
