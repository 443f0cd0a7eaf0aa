/*
 * Creates sessions for one data source, sharing a single metadata holder and a single SQLMakerImpl
 * across every session it creates.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;
import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.MysqlSpecial;
import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.OracleSpecial;
import com.alipay.common.event.tbnotify.persistent.EntityMetaInfoHolder;
import com.alipay.common.event.tbnotify.persistent.SQLMaker;
import com.alipay.common.event.tbnotify.persistent.Session;
import com.alipay.common.event.tbnotify.persistent.SessionManager;

import javax.sql.DataSource;

public class SessionManagerImpl implements SessionManager {

	private EntityMetaInfoHolder entityMetaInfoHolder;

	private SQLMaker sqlMaker = new SQLMakerImpl();

	private DataSource dataSource;

	public SessionManagerImpl(DataSource dataSource) {
		this.dataSource = dataSource;
		entityMetaInfoHolder = new EntityMetaInfoHolder();
	}

	@Override
	public Session createSession(String dbType) {
		// The database type is matched ignoring case, so "MySQL" and "ORACLE" both work; any other
		// value throws, and a null dbType throws NullPointerException.
		DBSpecial dbSpecial = null;
		if (dbType.equalsIgnoreCase("mysql")) {
			dbSpecial = MysqlSpecial.getInstance();
		} else if (dbType.equalsIgnoreCase("oracle")) {
			dbSpecial = OracleSpecial.getInstance();
		} else {
			throw new RuntimeException("仅支持mysql和oracle数据库");
		}
		// Each call returns a new NotifySession, which builds its own JdbcTemplate over the shared
		// data source.
		return new NotifySession(dataSource, entityMetaInfoHolder,
				sqlMaker, dbSpecial);
	}

}
