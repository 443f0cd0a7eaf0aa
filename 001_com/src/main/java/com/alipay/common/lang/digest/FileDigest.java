/*
 * Declares a contract for computing a digest string of a stream and checking a stream against an
 * expected digest.
 */
package com.alipay.common.lang.digest;

import java.io.InputStream;
import java.security.DigestException;

/**
 *  文件摘要<br>
 *  描述：用于生成和验证文件摘要<br>
 *   
 *
 */
public interface FileDigest {

	public boolean check(InputStream ins,String digest)throws DigestException;

	public String digest(InputStream ins) throws DigestException;

}
