/*
 * Pairs a table name with the bean name of the DAO that serves that table, as a plain holder with
 * no checks.
 */
package com.telteza.biz.event.mysql.config;

/**
 * 配置文件中一张表及其DAO的bean名
 */
public class MySQLConfigBean {

    private String daoName;
    private String tableName;

    public String getDaoName() {
        return daoName;
    }

    public void setDaoName(String daoName) {
        this.daoName = daoName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
