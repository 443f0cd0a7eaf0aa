/*
 * Picks a table suffix for an id by summing its numeric two-character chunks modulo tableNumber.
 */
package com.telteza.biz.event.mysql.config;

import com.alibaba.common.lang.StringUtil;

public class MySQLDAOConfigEventImpl extends MySQLDAOConfigImpl {

	public String parseId(String id) {
		if (!StringUtil.isAlphanumeric(id)) {
			return null;
		}

		int count = 0;
		String decimal = null;
		// Example: "ab1203" splits into "ab" (skipped), "12" and "03", sum 15, 15 % 100 = 15,
		// suffix "1_5".
		while (!StringUtil.isEmpty(id)) {
			decimal = StringUtil.substring(id, 0, JOIN_LENG);
			if (StringUtil.isNumeric(decimal)) {
				count += Integer.parseInt(decimal);
			}
			id = StringUtil.substring(id, JOIN_LENG);
		}
		count = count % this.tableNumber;

		return MySQLUtil.join(MySQLUtil.splitAll(String.valueOf(count)), CONN_STR,
				DEFAULT_SUFFIX, JOIN_LENG);
	}
}
