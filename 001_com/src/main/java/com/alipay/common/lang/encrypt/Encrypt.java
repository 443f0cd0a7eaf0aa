/*
 * Declares keyed, charset-aware string encryption and decryption that report failures as
 * EncryptException.
 */
package com.alipay.common.lang.encrypt;

/**
 * 
 *  加密接口<br>
 *   
 *
 */
public interface Encrypt {
	
	public String encrypt(String content,String key,String Charset)throws EncryptException;
	
	public String decrypt(String content,String key,String Charset)throws EncryptException;
	

}
