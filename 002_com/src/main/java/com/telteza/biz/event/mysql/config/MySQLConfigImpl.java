/*
 * Builds a map from table name to MySQLConfigBean out of an XML resource when Spring initializes
 * this bean, then answers lookups from it. afterPropertiesSet requires filePath and runs
 * parseConfig. There Digester creates one beanClass object per db element and calls putBean once
 * for each table element inside it. getDaoByTableName reads the finished map and returns null for
 * a name the file does not list.
 */
package com.telteza.biz.event.mysql.config;

import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester.Digester;
import org.springframework.beans.factory.InitializingBean;
import org.xml.sax.SAXException;

public class MySQLConfigImpl implements MySQLConfig, InitializingBean {
	/**
	 * Filled by putBean during parsing, keyed by tableName.
	 */
	private Map daoTableMap = new HashMap();
	/**
	 * Class that Digester instantiates for each db element; putBean casts its clones to
	 * MySQLConfigBean, so a replacement set by setBeanClass must be that type or a subclass.
	 */
	private String beanClass = "com.telteza.biz.event.mysql.config.MySQLConfigBean";
	private String filePath ;

	public void parseConfig() {
		Digester digester = new Digester();
		// Class.getResourceAsStream treats a path without a leading slash as relative to this
		// class's package.
		InputStream is = this.getClass().getResourceAsStream(filePath);
		try {
			// This object sits at the bottom of Digester's stack, so the addSetNext rule below
			// calls putBean on it with the db bean on top.
			digester.push(this);

			digester.setValidating(false);
			digester.addObjectCreate("mysql-config/db", beanClass);
			digester.addSetProperties("mysql-config/db", "dao", "daoName");
			// No object is created for table, so each table's name attribute is written onto the
			// enclosing db bean, replacing the previous table's name; all tables under one db
			// share its dao attribute.
			digester.addSetProperties("mysql-config/db/table", "name",
					"tableName");
			digester
					.addSetNext("mysql-config/db/table", "putBean");

			digester.parse(is);
		} catch (IOException e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"read mysql config error:", e);
		} catch (SAXException e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"parse mysql config error:", e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				MsgClientLoggerFactory.getRootLogger().error(
						"colse input stream error:", e);
			}
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void putBean(MySQLConfigBean bean) {
		MySQLConfigBean tableBean = new MySQLConfigBean();
		try {
			// A clone is needed because the same db bean is passed for every table under it;
			// storing it directly would leave every entry with the last table's name.
			tableBean = (MySQLConfigBean) BeanUtils.cloneBean(bean);
		} catch (IllegalAccessException e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"ConfigBean not match MysqlConfigBean", e);
		} catch (InstantiationException e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"Config bean error：", e);
		} catch (InvocationTargetException e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"Config bean error：", e);
		} catch (NoSuchMethodException e) {
			MsgClientLoggerFactory.getRootLogger().error(
					"Config bean error：", e);
		}
		// A table name repeated in the file replaces the earlier entry.
		daoTableMap.put(tableBean.getTableName(), tableBean);
	}

	public Map getDaoTableMap() {
		return daoTableMap;
	}

	public void setDaoTableMap(Map daoTableMap) {
		this.daoTableMap = daoTableMap;
	}

	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}

	public void afterPropertiesSet() throws Exception {
		// Spring calls this after the setters have run, so a missing filePath stops startup
		// instead of leaving an empty map.
		if (filePath == null) {
			MsgClientLoggerFactory.getRootLogger().error("NOT config mysql file path error!");
			throw new Exception("Config mysql file path error!");
		}
		this.parseConfig();

	}

	public MySQLConfigBean getDaoByTableName(String tableName) {
		return (MySQLConfigBean) this.daoTableMap.get(tableName);
	}

	public Object getDaoTableConfig() {
		return this.getDaoTableMap();
	}
	
}
