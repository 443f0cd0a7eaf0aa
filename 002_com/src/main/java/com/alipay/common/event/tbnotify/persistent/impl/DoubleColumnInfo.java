/*
 * Column handler for double values, bound with setDouble and read back with getDouble.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.ColumnType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleColumnInfo extends ColumnInfo {
	@Override
	public void setParamValue(PreparedStatement pstmt, int index, Object value)
			throws SQLException {
		// The value is cast and then unboxed, so null throws NullPointerException and any
		// non-Double value throws ClassCastException.
		pstmt.setDouble(index, (Double) value);
	}

	@Override
	public ColumnType getColumnType() {
		return ColumnType.Double;
	}

	@Override
	public Object getFromResultSet(ResultSet rs, int index) throws SQLException {
		return rs.getDouble(index);
	}
}
