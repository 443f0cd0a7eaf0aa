/*
 * Column handler for character large objects: text goes in as a character stream or a Clob and
 * comes back as a Clob.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.ColumnType;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CharacterStreamColumnInfo extends ColumnInfo {
	@Override
	public void setParamValue(PreparedStatement pstmt, int index, Object value)
			throws SQLException {
		// Null is bound as an empty, zero-length character stream instead of through setNull, so
		// this parameter always receives a value.
		if (null == value) {
			Reader clobReader = new StringReader("");
			pstmt.setCharacterStream(index, clobReader, 0);
			return;
		}
		if (value instanceof String) {
			String str = (String) value;
			Reader clobReader = new StringReader(str);
			// The stream length passed is the string's char count, so "hello" is sent with length
			// 5.
			pstmt.setCharacterStream(index, clobReader, str.length());
		} else if (value instanceof Clob) {
			pstmt.setClob(index, (Clob) value);
		}
	}

	@Override
	public Object getFromResultSet(ResultSet rs, int index) throws SQLException {
		// 读取失败时记录警告并返回null
		try {
			return rs.getClob(index);
		} catch (Exception e) {
			// Because a failed read also returns null, callers cannot tell a read error apart from
			// a NULL column value.
			MsgClientLoggerFactory.getRootLogger().warn(
					"CharacterStreamColumnInfo, getFromResultSet", e);
			return null;
		}
	}

	@Override
	public ColumnType getColumnType() {
		return ColumnType.Clob;
	}

}
