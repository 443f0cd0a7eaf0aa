/*
 * Maps a user or device id to its table configuration, either one id at a time or by grouping a
 * list of ids by table suffix.
 */
package com.telteza.biz.event.mysql.config;

import java.util.List;
import java.util.Map;

public interface MySQLDAOConfig {
	/**
	 * 根据不同的ID，返回对应的DAO 设备ID(设备MAC和用户ID)
	 * */
	public MySQLConfigBean getDAOById(String id) throws MySQLException;

	/**
	 * 解析备Id，获取可以用于填充表明后缀的字符串
	 * 
	 * @param id
	 *            用户或者设备的id
	 */
	public String parseId(String id);
	
	/**
	 * 根据用户列表分组
	 * 
	 */
	public Map groupByTables(List userIds);
}
