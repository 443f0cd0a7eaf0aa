/*
 * Shared base for routing ids to tables. Subclasses turn an id into a suffix through parseId; this
 * class joins initTableName, an underscore and that suffix, then looks the name up in mysqlConfig.
 * groupByTables reuses parseId to bucket ids by suffix.
 */
package com.telteza.biz.event.mysql.config;

import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MySQLDAOConfigImpl implements MySQLDAOConfig {
	protected String initTableName;

	protected final static String CONN_STR = "_";

	protected final static int JOIN_LENG = 2;

	protected final static String DEFAULT_SUFFIX = "0";

	/**
	 * Modulus used by the event id parser; with the default 100, suffixes run from "0_0" to "9_9".
	 */
	protected int tableNumber = 100;

	public MySQLConfigBean getDAOById(String id) throws MySQLException {
		String suffix = this.parseId(id);
		// A null suffix means parseId rejected the id, reported as MySQLException.
		if (suffix == null) {
			throw new MySQLException("No mysql table configed founded!");
		}

		String tableName = initTableName + CONN_STR + suffix;
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug(
					"tableName is " + tableName);
		}

		// Yields null when the built name is absent from the parsed config.
		return mysqlConfig.getDaoByTableName(tableName);
	}

	public Map groupByTables(List userIds) {
		if (userIds == null || userIds.isEmpty()) {
			return null;
		}
		Map id2Map = new HashMap();
		String name = null;
		for (int i = 0; i < userIds.size(); i++) {
			name = this.parseId((String) userIds.get(i));
			// Ids for which parseId returns null are grouped under a null key, which HashMap
			// accepts.
			if (id2Map.get(name) == null) {
				List tmp = new ArrayList();
				tmp.add(userIds.get(i));
				id2Map.put(name, tmp);
			} else {
				((List) id2Map.get(name)).add(userIds.get(i));
			}
		}
		return id2Map;
	}

	public abstract String parseId(String id);

	public void setTableNumber(int tableNumber) {
		this.tableNumber = tableNumber;
	}

	/**
	 * @param initTableName
	 *            the initTableName to set
	 */
	public void setInitTableName(String initTableName) {
		this.initTableName = initTableName;
	}

	protected MySQLConfig mysqlConfig;

	/**
	 * @param mysqlConfig
	 *            the mysqlConfig to set
	 */
	public void setMysqlConfig(MySQLConfig mysqlConfig) {
		this.mysqlConfig = mysqlConfig;
	}

}
