package com.telteza.biz.event.mysql.config;

/**
 * 允许用户访问的入口类
 *
 *
 */
public interface MySQLConfig {
	/**
	 * 解析配置文件
	 * */
	public void parseConfig();

	/**
	 * 根据表名，获取表对应的DAO
	 * */
	public MySQLConfigBean getDaoByTableName(String tableName);
	
	/**
	 * 获取存储反射调用后的TABLE名到BEAN的MAP集合
	 */
	public Object getDaoTableConfig();
	

}
