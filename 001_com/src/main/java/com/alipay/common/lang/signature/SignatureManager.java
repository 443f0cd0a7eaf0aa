/*
 * Signs or checks content with an algorithm named on each call, so callers choose the signer by
 * name.
 */
package com.alipay.common.lang.signature;

import java.security.SignatureException;

public interface SignatureManager {

	String sign(String content, String algorithm, String privateKey, String charset)
			throws SignatureException;

	boolean check(String content, String sign, String algorithm, String publicKey, String charset)
			throws SignatureException;
}
