/*
 * Dispatches encrypt and decrypt to an Encrypt looked up by algorithm name in a map supplied
 * through setEncrypts. The key, charset and content pass through unchanged to that Encrypt. An
 * unknown name raises EncryptException before any work is done.
 */
package com.alipay.common.lang.encrypt;

import java.util.HashMap;
import java.util.Map;

/**
 * 加密管理器<br>
 * 
 * 
 */
public class EncryptManagerImpl implements EncryptManager {
	
	/**
	 * setEncrypts must be called before encrypt or decrypt, because every lookup dereferences this
	 * map.
	 */
	private Map<String, Encrypt> encrypts;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alipay.common.lang.encrypt.EncryptManager#decrypt(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	public String decrypt(String content, String algorithm, String key,
			String Charset) throws EncryptException {
		Encrypt encrypt = getEncrypt(algorithm);
		// Null means no Encrypt is registered under that name.
		if (encrypt == null) {
			throw new EncryptException("找不到[algorithm=" + algorithm + "]加密器");
		}
		return encrypt.decrypt(content, key, Charset);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alipay.common.lang.encrypt.EncryptManager#encrypt(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	public String encrypt(String content, String algorithm, String key,
			String Charset) throws EncryptException {
		Encrypt encrypt = getEncrypt(algorithm);
		if (encrypt == null) {
			throw new EncryptException("找不到[algorithm=" + algorithm + "]加密器");
		}
		return encrypt.encrypt(content, key, Charset);
	}

	/**
	 * 获得加密器
	 * 
	 * @param algorithm
	 * @return
	 */
	protected Encrypt getEncrypt(String algorithm) {
		// HashMap lookup, so a null name finds only an entry registered under null.
		return this.encrypts.get(algorithm);
	}

	/**
	 * 设置加密算法
	 * 
	 */
	public void setEncrypts(Map<String, Encrypt> encrypts) {
		// The map is copied, so later changes to the caller's map do not affect lookups.
		this.encrypts = new HashMap<String, Encrypt>(encrypts);
	}

}
