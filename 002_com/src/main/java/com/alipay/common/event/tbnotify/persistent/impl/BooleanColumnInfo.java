/*
 * Column handler that stores boolean-typed attributes in a varchar column, so values are written
 * and read only as strings.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.ColumnType;
import com.alipay.common.event.tbnotify.persistent.exception.ConvertException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BooleanColumnInfo extends ColumnInfo {

	@Override
	public ColumnType getColumnType() {
		return ColumnType.Boolean;
	}

	@Override
	public void setParamValue(PreparedStatement pstmt, int index, Object value)
			throws SQLException {
		// Only a String is accepted. Any other non-null type raises ConvertException naming its
		// class, and null raises NullPointerException rather than binding SQL NULL.
		if (value instanceof String) {
			pstmt.setString(index, (String) value);
		} else if (null != value) {
			throw new ConvertException("Boolean类型存储仅能为varchar,现为"
					+ value.getClass().getName());
		} else {
			throw new NullPointerException("Null boolean");
		}
	}

	@Override
	public Object getFromResultSet(ResultSet rs, int index) throws SQLException {
		return rs.getString(index);
	}

}
