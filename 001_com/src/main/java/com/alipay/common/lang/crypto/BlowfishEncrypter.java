/*
 * Encrypts and decrypts strings with Blowfish in 8-bit CFB mode without padding, and
 * Base64-encodes the ciphertext. Each instance builds its key spec from the key's bytes and its IV
 * from the first 8 hex characters of the key's MD5, so a given key always gets the same IV. An
 * instance keeps one Cipher that each call re-initialises, so one instance is not for concurrent
 * use, and getEncrypter keeps one default-keyed instance per thread. The keyed encrypt and decrypt
 * build a fresh instance for each call and turn a null result for non-blank input into
 * EncryptException.
 */
package com.alipay.common.lang.crypto;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

import com.alipay.common.lang.encrypt.Encrypt;
import com.alipay.common.lang.encrypt.EncryptException;

/**
 * 实现Blowfish的CFB模式加密
 *
 */
public class BlowfishEncrypter implements Encrypt {
	
	private static final Logger logger = LoggerFactory.getLogger(BlowfishEncrypter.class);
	
	//加密的ciphername
	private static String CIPHER_NAME = "Blowfish/CFB8/NoPadding";
	
	//crypto key名字
	private static String KEY_SPEC_NAME = "Blowfish";
	
	private static String CHARSET = "GBK";
	
	//加密密钥
    private String CIPHER_KEY = "PLACEHOLDER_BLOWFISH_CIPHER_KEY";
    
    private SecretKeySpec secretKeySpec;
    
    private IvParameterSpec ivParameterSpec;
	
	/**
	 * Holds each thread's default-keyed instance, which getEncrypter creates on first use.
	 */
	private static final ThreadLocal encrypter_pool = new ThreadLocal();
	
	
	private Cipher cipher;
	
	
	
	private BlowfishEncrypter() {
		this("PLACEHOLDER_BLOWFISH_CIPHER_KEY");		
	}
	
	/**
	 * 建议用 getEncrypter 方法
	 * @see java.lang.Object#Object()
	 * @param CIPHER_KEY
	 */
	public BlowfishEncrypter(String CIPHER_KEY) {
		this.CIPHER_KEY = CIPHER_KEY;
		
		//init architecture
		secretKeySpec = new SecretKeySpec(CIPHER_KEY.getBytes(), KEY_SPEC_NAME);
		
		//取密钥MD5的前8位作为IV
        ivParameterSpec = new IvParameterSpec(DigestUtils.md5Hex(CIPHER_KEY).substring(0, 8).getBytes());
        
		// If no cipher can be created, the error is only logged and cipher stays null. Later calls
		// then fail inside their try blocks and return null.
		try {
			//init crypto
			cipher = Cipher.getInstance(CIPHER_NAME);
		} catch (Exception e) {
			logger.error("[BlowfishEncrypter]", e);
		}
	}
	
	/**
	 * 获取当前线程的加密对象<br />
	 * 
	 * @return
	 */
	public static BlowfishEncrypter getEncrypter() {
		//init thread cache
		BlowfishEncrypter encrypter = (BlowfishEncrypter) encrypter_pool.get();
		// The first call on a thread creates and stores the instance, and later calls on that
		// thread return that same one.
		if (encrypter == null) {
			encrypter = new BlowfishEncrypter();
			encrypter_pool.set(encrypter);
		}
        return encrypter;
	}
	
	/**
	 * 对str分别进行 Blowfish加密；base64编码；[current不用 urlencode编码] <br />
	 * 
	 * @param str 待加密的字符串
	 * @return
	 */
	public String encrypt(String str) {
		return encrypt(str, CHARSET);
	}

	/**
	 * 用key和charset加密 <br />
	 */
	public String encrypt(String content, String key, String charset) throws EncryptException {
		// A throwaway instance with the given key is used, so this instance's own key and cipher
		// are left untouched.
		String result = new BlowfishEncrypter(key).encrypt(content, charset);
		// Blank input yields null without error, so only a null for non-blank content counts as
		// failure.
		if (result == null && StringUtils.isNotBlank(content)) {
			throw new EncryptException("加密时出现异常");
		}
		return result;
	}

	private String encrypt(String str, String charset) {
		// Null, empty or whitespace-only input returns null without touching the cipher.
		if (StringUtils.isNotBlank(str)) {
			// Re-initialising with the same key and IV before each call restarts the CFB stream,
			// so equal plaintexts give equal ciphertexts.
			try {
				//init crypto key
		        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		        //这里需要由String --> char[] --> byte[],	故先转换成byte[]后再crypto
				byte[] clearBytes = str.getBytes(charset);
				
				//加密
		        byte[] cryptoBytes = cipher.doFinal(clearBytes);
				
				//base64编码
		        return new String(Base64.encodeBase64(cryptoBytes, false), charset);
			} catch (Exception e) {
				// Any failure, including an unknown charset or cipher error, is logged and
				// reported as null.
				logger.error("加密时出现异常: ", e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 先对str进行 base64解码；Blowfish解密 <br />
	 * 
	 * @param str 待解密的字符串
	 * @return
	 */
	public String decrypt(String str) {
		return decrypt(str, CHARSET);
	}

	/**
	 * 用key和charset解密 <br />
	 */
	public String decrypt(String content, String key, String charset) throws EncryptException {
		String result = new BlowfishEncrypter(key).decrypt(content, charset);
		if (result == null && StringUtils.isNotBlank(content)) {
			throw new EncryptException("解密时出现异常");
		}
		return result;
	}

	private String decrypt(String str, String charset) {
		if (StringUtils.isNotBlank(str)) {
			try {
				// The Base64 text is turned into bytes with the given charset before decoding,
				// mirroring how encrypt produced it.
				byte[] cryptoBase64Bytes = str.getBytes(charset);
				
				//base64解码
				byte[] cryptoBytes = Base64.decodeBase64(cryptoBase64Bytes);
				
				//init crypto key
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		        
		        //解密
		        byte[] clearBytes = cipher.doFinal(cryptoBytes);
		        
		        return new String(clearBytes,charset);
			} catch (Exception e) {
				// A failure is logged at warn level here, not at error level as in encryption, and
				// the method returns null.
				logger.warn("解密时出现异常: ", e);
				return null;
			}
		}
		return null;
	}

}
