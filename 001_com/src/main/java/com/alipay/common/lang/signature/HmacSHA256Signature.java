/*
 * Computes and verifies HMAC-SHA256 signatures as Base64 text. Both doSign and doCheck turn the
 * content into bytes with the given charset, decode the Base64 key through a shared static cache,
 * run compute, and Base64-encode the 32-byte MAC. doCheck then compares that text with the
 * supplied signature. Any failure along the way, including a null key, is rethrown as
 * SignatureException.
 */
package com.alipay.common.lang.signature;

import com.alibaba.common.lang.StringUtil;

import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HmacSHA256Signature extends BaseSignature {
	
	private static final Log LOGGER = LogFactory.getLog(HmacSHA256Signature.class);

	private static final String ALGO = "HmacSHA256";

	// Decoded key bytes cached by their Base64 form
	private static final ConcurrentHashMap<String, byte[]> keyMap = new ConcurrentHashMap<String, byte[]>();

	@Override
	public String doSign(String content, String privateKey, String charset)
			throws SignatureException {
		try {
			byte[] contentBytes = getContentBytes(content, charset);
			byte[] keyBytes = decodeKey(privateKey);
			byte[] sign = compute(contentBytes, keyBytes);
			return encodeBase64Binary(sign);
		} catch (Throwable ex) {
			throw new SignatureException("HmacSHA256 sign failed!", ex);
		}
	}

	@Override
	public boolean doCheck(String content, String signature, String publicKey,
			String charset) throws SignatureException {
		try {
			byte[] contentBytes = getContentBytes(content, charset);
			// HMAC uses one shared secret, so the key passed in as publicKey is decoded and used
			// exactly as doSign uses privateKey.
			byte[] keyBytes = decodeKey(publicKey);
			byte[] sign = compute(contentBytes, keyBytes);
			String signContent = encodeBase64Binary(sign);
			// A null signature yields false without any comparison; otherwise both Base64 strings,
			// such as the 44-character encoding of a 32-byte MAC, are compared as UTF-8 bytes.
			boolean result = signature != null
					&& MessageDigest.isEqual(signContent.getBytes("UTF-8"), signature.getBytes("UTF-8"));
			if (!result) {
	            LOGGER.warn(String.format("Check Sign : content=%s,contentBytes=%s,charset=%s,inputSignature=%s.",
	                                      content,
	                                      Arrays.toString(contentBytes),
	                                      charset,
	                                      signature));				
			}
			return result;
		} catch (Throwable ex) {
			throw new SignatureException("HmacSHA256 sign checking failed!", ex);
		}
	}

	private byte[] compute(byte[] content, byte[] keyBytes) throws Throwable {
		SecretKeySpec key = new SecretKeySpec(keyBytes, ALGO);
		// A fresh Mac is created and initialised on every call, so no Mac instance is shared
		// across threads.
		Mac mac = Mac.getInstance(ALGO);
		mac.init(key);
		return mac.doFinal(content);
	}

	private byte[] decodeKey(String key) {
		// ConcurrentHashMap rejects null keys, so a null key throws here and the caller wraps it.
		// Two threads that miss at the same time both decode and store equal bytes.
		if (!keyMap.containsKey(key)) {
			keyMap.put(key, decodeBase64String(key));
		}
		return keyMap.get(key);
	}

	private String encodeBase64Binary (byte [] binary) {
		return javax.xml.bind.DatatypeConverter.printBase64Binary(binary);
	}

	private byte[] decodeBase64String (String base64String){
		return javax.xml.bind.DatatypeConverter.parseBase64Binary(base64String);
	}
	
}
