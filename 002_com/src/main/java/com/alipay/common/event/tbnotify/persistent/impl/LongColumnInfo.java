/*
 * Column handler for long values; it binds Long or Integer input and reads values back with
 * getLong.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.ColumnType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LongColumnInfo extends ColumnInfo {
	@Override
	public void setParamValue(PreparedStatement pstmt, int index, Object value)
			throws SQLException {

		// Both Long and Integer are accepted, and an Integer is widened to long, so 42 binds as
		// 42L.
		if (value instanceof Long) {
			pstmt.setLong(index, (Long) value);
		} else if (value instanceof Integer) {
			pstmt.setLong(index, (Integer) value);
		}
	}

	@Override
	public ColumnType getColumnType() {
		return ColumnType.Long;
	}

	@Override
	public Object getFromResultSet(ResultSet rs, int index) throws SQLException {
		return rs.getLong(index);
	}
}
