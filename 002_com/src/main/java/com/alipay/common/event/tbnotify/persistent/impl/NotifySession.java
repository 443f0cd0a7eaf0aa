/*
 * Inserts one entity as a table row. save looks up the entity class's metadata in the shared
 * EntityMetaInfoHolder and asks the SQLMaker for an insert statement over the metadata's columns.
 * It then runs that statement through a JdbcTemplate whose setter binds each column's attribute
 * value in the same iteration order. The DBSpecial chosen at construction is passed to every
 * ColumnInfo when it reads attribute values. The entity is reset after every save attempt, whether
 * the save succeeds or throws.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.domain.normal.deletable.BaseDeletablePersistenceFacade;
import com.alipay.common.event.tbnotify.domain.normal.deletable.TableType;
import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.persistent.ColumnInfo;
import com.alipay.common.event.tbnotify.persistent.Entity;
import com.alipay.common.event.tbnotify.persistent.EntityMetaInfo;
import com.alipay.common.event.tbnotify.persistent.EntityMetaInfoHolder;
import com.alipay.common.event.tbnotify.persistent.SQLMaker;
import com.alipay.common.event.tbnotify.persistent.Session;
import com.alipay.common.event.tbnotify.persistent.exception.UnsupportedEntityException;
import com.taobao.notify.utils.LoggerPrefix;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;

public final class NotifySession implements Session {
	private static final String LogPrefix = LoggerPrefix
			.makeLogPrefix(NotifySession.class);

	public String dbName;

	protected SQLMaker sqlMaker;

	private JdbcTemplate producerJTemplate;

	private DataSource producerDataSourceProxy;

	protected EntityMetaInfoHolder entityMetaInfoHolder;
	protected DBSpecial dbSpecial;

	public NotifySession(DataSource dataSource,
			EntityMetaInfoHolder entityMetaInfoHolder, SQLMaker sqlMaker,
			DBSpecial dbSpecial) {
		this.producerDataSourceProxy = dataSource;
		this.entityMetaInfoHolder = entityMetaInfoHolder;
		this.sqlMaker = sqlMaker;
		this.dbSpecial = dbSpecial;
		// The template must exist before any save, so it is built here; createJdbcTemplate relies
		// on the data source field having already been set above.
		createJdbcTemplate();
	}

	private DataSource getDataSource() {
		return this.producerDataSourceProxy;
	}

	protected void createJdbcTemplate() {
		this.producerJTemplate = new JdbcTemplate(getDataSource());
	}

	public String getDbName() {
		return dbName;
	}

	protected JdbcTemplate getJdbcTemplate() {
		return this.producerJTemplate;
	}

	public void save(String tableName, final Entity entity)
			throws DataAccessException {
		// The debug timing covers only save0 and is measured in milliseconds of wall-clock time.
		long start = System.currentTimeMillis();
		save0(tableName, entity);
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug(
					LogPrefix + "Session save时间:"
							+ (System.currentTimeMillis() - start));
		}
	}

	@Override
	public void save(final Entity entity) throws DataAccessException {
		// This single-argument form writes to the table named for TableType.NORMAL_END_HEADER, not
		// to the table recorded in the entity's metadata.
		save(BaseDeletablePersistenceFacade
				.getTableName(TableType.NORMAL_END_HEADER), entity);
	}

	private void save0(String tableName, Entity entity) {
		try {
			EntityMetaInfo entityMetaInfo = entityMetaInfoHolder
					.getMetaInfo(entity.getClass());
			if (entityMetaInfo == null) {
				throw new UnsupportedEntityException(
						"Entity不可持久化，可能没有标注Table，请检查确认");
			}
			// A null table name falls back to the table recorded in the entity's metadata.
			if (tableName == null) {
				tableName = entityMetaInfo.getTableName();
			}
			// 如果没有定义主键，抛出异常
			if (entityMetaInfo.getKeyColumnInfo() == null) {
				throw new NullPointerException("Null Key ColumnInfo");
			}
			final Collection<ColumnInfo> columnInfoList = entityMetaInfo
					.getColumnInfos();
			final String insertSQL = sqlMaker.createInsertSQL(tableName,
					columnInfoList);

			executeSave(entity, columnInfoList, insertSQL);
		} finally {
			// This runs in finally, so the entity is reset even when the metadata lookup, the SQL
			// building or the insert fails.
			entity.reset();
		}
	}

	protected void executeSave(final Entity entity,
			final Collection<ColumnInfo> columnInfoList, final String insertSQL) {
		getJdbcTemplate().update(insertSQL, new PreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				// JDBC parameters are 1-based. The counter advances in the same order in which the
				// SQL maker listed the columns, so placeholder n receives the n-th column's value.
				int index = 1;
				for (ColumnInfo columnInfo : columnInfoList) {
					Object value = columnInfo.getAttributeValue(entity,
							dbSpecial);
					columnInfo.setParamValue(ps, index++, value);
				}
			}

		});
	}
}
