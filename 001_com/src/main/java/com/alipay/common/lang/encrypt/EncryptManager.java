/*
 * Declares encryption and decryption that pick the algorithm by name, then apply the given key and
 * charset.
 */
package com.alipay.common.lang.encrypt;

/**
 * 加密管理器<br>
 * 描述：根据名称使用不同的加密算法
 * 
 * 
 */
public interface EncryptManager {

	public String encrypt(String content, String algorithm, String key,String Charset) throws EncryptException;// 业务方法由manager来实现

	public String decrypt(String content, String algorithm, String key,String Charset) throws EncryptException;// 业务方法由manager来实现

}
