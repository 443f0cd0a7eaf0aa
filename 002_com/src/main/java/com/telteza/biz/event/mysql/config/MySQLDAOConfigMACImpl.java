/*
 * Routes an id to one of 16 tables by reading its last character as a hex digit.
 */
package com.telteza.biz.event.mysql.config;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

public class MySQLDAOConfigMACImpl extends MySQLDAOConfigImpl {

	/**
	 * 解析MAC地址，如果转换成16进制失败，则返回null 用最后一位数字（16进制）到表名
	 * */
	public String parseId(String id) {
		if (!StringUtil.isAlphanumeric(id)) {
			return null;
		}
		// Example: "00ab" ends in "b", which is 11, giving suffix "1_1"; a last character that is
		// not a hex digit, such as "g", makes parseId return null.
		String right = StringUtil.right(id, 1);
		try {
			int tmp = Integer.parseInt(right, 16);
			return MySQLUtil.join(MySQLUtil.splitAll(String.valueOf(tmp)), CONN_STR,
					DEFAULT_SUFFIX, JOIN_LENG);
		} catch (NumberFormatException ne) {
			if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
				MsgClientLoggerFactory.getRootLogger().info("MAC地址没有获取到");
			}
			return null;
		}

	}
}
