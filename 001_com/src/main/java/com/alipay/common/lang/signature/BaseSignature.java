/*
 * Template for signing and verifying string content. The public sign and check methods pass their
 * arguments unchanged to the subclass's doSign and doCheck. getContentBytes lets subclasses turn
 * content into bytes under a named charset.
 */
package com.alipay.common.lang.signature;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;

import com.alibaba.common.lang.StringUtil;

/**
 * 签名基类：sign/check 交给子类的 doSign/doCheck.
 */
public abstract class BaseSignature implements Signature {

    public String sign(String content, String privateKey, String charset) throws SignatureException {
        return doSign(content, privateKey, charset);
    }

    public boolean check(String content, String signature, String publicKey, String charset)
                                                                                         throws SignatureException {
        return doCheck(content, signature, publicKey, charset);
    }

    public abstract String doSign(String content, String privateKey, String charset) throws SignatureException;

    public abstract boolean doCheck(String content, String signature, String publicKey, String charset)
                                                                                                     throws SignatureException;

    /**
     * 按字符集取内容的字节，字符集为空时用平台默认字符集.
     */
    protected byte[] getContentBytes(String content, String charset) throws UnsupportedEncodingException {
        // A charset that StringUtil.isBlank rejects falls back to String.getBytes(), so the bytes
        // then depend on the JVM's default encoding.
        if (StringUtil.isBlank(charset)) {
            return content.getBytes();
        }
        // An unknown charset name throws UnsupportedEncodingException here.
        return content.getBytes(charset);
    }
}
