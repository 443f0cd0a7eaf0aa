/*
 * Signs content with a private key, or checks a signature against a public key, using a charset.
 */
package com.alipay.common.lang.signature;

import java.security.SignatureException;

public interface Signature {

	String sign(String content, String privateKey, String charset) throws SignatureException;

	boolean check(String content, String signature, String publicKey, String charset)
			throws SignatureException;

}
