/*
 * Sends sign and check requests to a Signature chosen by algorithm name from an injected map, and
 * uses GB2312 when no charset is given. Each result is logged with the content passed through
 * regex masks. Spring calls afterPropertiesSet once the setters have run, and it refuses to start
 * without at least one signer.
 */
package com.alipay.common.lang.signature;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;

import java.security.SignatureException;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

public class SignatureManagerImpl implements InitializingBean, SignatureManager {

	private static final Logger logger = LoggerFactory
			.getLogger(SignatureManagerImpl.class);

	private static final String DEFAULT_CHARSET = "GB2312";
	
	/**
	 * The map is keyed by algorithm name. getSignature is a plain lookup, so an unknown name
	 * returns null and sign or check throws SignatureException.
	 */
	private Map<String, Signature> signatures;
	
	// Regex -> replacement pairs applied to content before logging
	private Map<String, String> mask;

	public String sign(String content, String algorithm, String privateKey,
			String charset) throws SignatureException {
		Signature signature = getSignature(algorithm);
		if (signature == null) {
			throw new SignatureException("找不到[algorithm=" + algorithm + "]签名校验器");
		}
		String sign = signature.sign(content, privateKey, (charset == null ? DEFAULT_CHARSET : charset));
		// The log shows the charset argument as given, so it reads null when the GB2312 default
		// was used.
		logger.info("签名[algorithm=" + algorithm
				+ "; content=" + doMask(content) + "; charset=" + charset + "]结果：" + sign);
		return sign;
	}

	public boolean check(String content, String sign, String algorithm,
			String publicKey, String charset) throws SignatureException {
		Signature signature = getSignature(algorithm);
		if (signature == null) {
			throw new SignatureException("找不到[algorithm=" + algorithm + "]签名校验器");
		}
		boolean verify = signature.check(content, sign, publicKey,
				(charset == null ? DEFAULT_CHARSET : charset));
		if(logger.isInfoEnabled()){
		    logger.info("验证签名[algorithm=" + algorithm
		            + "; content=" + doMask(content) + "; charset=" + charset
				    + "; sign=" + sign + "]结果："
				    + (verify ? "通过" : "失败"));
		}
		return verify;
	}

	public void afterPropertiesSet() throws Exception {
		if (signatures == null || signatures.size() == 0) {
			throw new Exception("SignatureManager没有配置任何签名器, 无法初始化!");
		}
	}

	protected Signature getSignature(String name) {
		return signatures.get(name);
	}

	protected String doMask(String content) {
		if (null == content) {
			return null;
		}
		String masked = content;
		if (null != mask) {
			// Patterns run in the map's iteration order, and each one sees the previous result;
			// entries with a null replacement are skipped. Example: pattern \d{4} with **** turns
			// card=12345678 into card=********.
			for (String exp : mask.keySet()) {
				String replacement = mask.get(exp);
				if (null != replacement) {
					masked = masked.replaceAll(exp, replacement);
				}
			}
		}
		return masked;
	}

	public void setSignatures(Map<String, Signature> signatures) {
		this.signatures = signatures;
	}

	public void setMask(Map<String, String> mask) {
		this.mask = mask;
	}

}
