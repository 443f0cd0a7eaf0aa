/*
 * Helpers that turn the digits of a number into an underscore-joined table suffix.
 */
package com.telteza.biz.event.mysql.config;

import com.alibaba.common.lang.StringUtil;

public class MySQLUtil {

	/**
	 * 把一个字符串每个字拆分成一个字符串
	 * */
	public static String[] splitAll(String str) {
		// A null or empty string gives null, which join passes through as null.
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		String[] ret = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			ret[i] = StringUtil.substring(str, i, i + 1);
		}

		return ret;
	}

	/**
	 * 将字符串数组合并，按照指定字符链接，如果字符过少则自动填充
	 * 
	 * @param str
	 *            字符串数组
	 * @param separator
	 *            分隔符
	 * @param defaultAdd
	 *            默认的字符
	 * @param joinLength
	 *            字符数起码达到这个长度
	 * @return 处理后的字符串
	 */
	public static String join(String[] str, String separator,
			String defaultAdd, int joinLength) {
		if (str == null || str.length == 0) {
			return null;
		}
		// Padding goes on the left: ["7"] with "_", "0" and 2 gives "0_7"; three parts join
		// unpadded as "1_2_3".
		if (str.length < joinLength) {
			String[] tmp = new String[joinLength];
			for (int i = 0; i < joinLength - str.length; i++) {
				tmp[i] = defaultAdd;
			}
			System.arraycopy(str, 0, tmp, joinLength - str.length, str.length);
			return StringUtil.join(tmp, separator);
		} else {
			return StringUtil.join(str, separator);
		}

	}
}
