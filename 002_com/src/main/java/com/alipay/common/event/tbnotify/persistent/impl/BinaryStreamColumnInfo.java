/*
 * Binds binary column values to a prepared statement and reads them back from a result set as a
 * Blob.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.ColumnType;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BinaryStreamColumnInfo extends ColumnInfo {

	@Override
	public void setParamValue(PreparedStatement pstmt, int index, Object value)
			throws SQLException {
		// A byte array is wrapped in a stream, and available() on a fresh ByteArrayInputStream
		// equals the array length, so 16 bytes are sent with length 16.
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			pstmt.setBinaryStream(index, bais, bais.available());
		} else if (value instanceof Blob) {
			pstmt.setBlob(index, (Blob) value);
		}
	}

	@Override
	public Object getFromResultSet(ResultSet rs, int index) throws SQLException {
		return rs.getBlob(index);
	}

	@Override
	public ColumnType getColumnType() {
		return ColumnType.Blob;
	}

}
