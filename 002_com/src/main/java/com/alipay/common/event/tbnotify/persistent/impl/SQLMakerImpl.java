/*
 * Builds parameterised insert, update and delete statements from a table name and column metadata,
 * and logs each result at debug level. Placeholders follow the collection's iteration order, and
 * callers must bind values in that same order.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.SQLMaker;
import com.taobao.notify.utils.LoggerPrefix;

import java.util.Collection;

/**
 * @notes 生成数据库操作语句
 */
public class SQLMakerImpl implements SQLMaker {

	private static final String LogPrefix = LoggerPrefix
			.makeLogPrefix(SQLMakerImpl.class);

	/**
	 * @notes 创建持久化语句
	 */
	@Override
	public String createInsertSQL(String tableName,
			Collection<ColumnInfo> columnInfoList) {
		// The initial capacity of 350 is only a sizing hint; the builder grows as needed.
		StringBuilder sb = new StringBuilder(350);
		sb.append("insert into ");
		sb.append(tableName).append(" (");

		// A null or empty column list yields null instead of a statement. This check runs after
		// the builder has started, so that prefix is discarded.
		if (columnInfoList == null || columnInfoList.size() == 0) {
			return null;
		}
		boolean wasFirst = true;
		for (ColumnInfo columnInfo : columnInfoList) {
			if (wasFirst) {
				sb.append(columnInfo.getColumnName());
				wasFirst = false;
			} else {
				sb.append(",").append(columnInfo.getColumnName());
			}
		}

		sb.append(") values(");
		wasFirst = true;
		// One placeholder is added per column, so two columns a and b give "insert into T (a,b)
		// values(?,?)".
		for (int i = 0, size = columnInfoList.size(); i < size; ++i) {
			if (wasFirst) {
				sb.append("?");
				wasFirst = false;
			} else {
				sb.append(",").append("?");
			}

		}
		sb.append(")");
		String result = sb.toString();
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug(LogPrefix + result);
		}
		return result;
	}

	/**
	 * @notes 创建更新语句
	 */
	@Override
	public String createUpdateSQL(String tableName,
			Collection<ColumnInfo> columnInfoList, String keyColumnName) {
		// Each column becomes name=? and the key is the last parameter, so columns a and b with
		// key id give "update T set a=?,b=? where id=?".
		StringBuilder sb = new StringBuilder("update ").append(tableName)
				.append(" set ");
		boolean wasFirst = true;
		for (ColumnInfo columnInfo : columnInfoList) {
			if (wasFirst) {
				sb.append(columnInfo.getColumnName()).append("=?");
				wasFirst = false;
			} else {
				sb.append(",").append(columnInfo.getColumnName()).append("=?");
			}
		}
		sb.append(" where ").append(keyColumnName).append("=?");
		String result = sb.toString();
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug(LogPrefix + result);
		}
		return result;
	}

	@Override
	public String createDeleteSQL(String tableName, String keyColumnName) {
		// Produces a statement with a single parameter, for example "delete from T where id=?".
		StringBuilder sb = new StringBuilder("delete from ").append(tableName)
				.append(" where ");
		sb.append(keyColumnName).append("=?");

		String result = sb.toString();
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug(LogPrefix + result);
		}
		return result;
	}
}
