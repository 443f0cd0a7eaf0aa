/*
 * Computes SHA-1 digests of whole streams as lowercase hex, reading the entire stream into memory
 * before hashing it.
 */
package com.alipay.common.lang.digest;

import com.alibaba.common.lang.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

/**
 * 
 * SHA文件摘要<br>
 * 
 * 
 */
public class SHAFileDigest implements FileDigest {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alipay.common.lang.digest.FileDigest#check(java.io.InputStream,
	 * java.lang.String)
	 */
	public boolean check(InputStream ins, String digest) throws DigestException {
		// A null stream or a blank expected digest is rejected before any bytes are read.
		if (ins == null || StringUtil.isBlank(digest)) {
			throw new DigestException("输入流或摘要为空");
		}
		try {
			String myDigest = DigestUtils.shaHex(IOUtils.toByteArray(ins));
			// The comparison is exact and case-sensitive, so an uppercase expected digest never
			// matches shaHex's lowercase output.
			return StringUtil.equals(myDigest, digest);
		} catch (IOException e) {
			// I/O errors are wrapped, so callers handle only DigestException.
			throw new DigestException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alipay.common.lang.digest.FileDigest#digest(java.io.InputStream)
	 */
	public String digest(InputStream ins) throws DigestException {
		if (ins == null) {
			throw new DigestException("输入流为空!");
		}
		try {
			return DigestUtils.shaHex(IOUtils.toByteArray(ins));
		} catch (IOException e) {
			throw new DigestException(e);
		}
	}

}
