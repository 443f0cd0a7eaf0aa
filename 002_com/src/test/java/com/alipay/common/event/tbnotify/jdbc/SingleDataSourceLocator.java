/*
 * A DataSourceLocator over one fixed DataSource, with the db type and data source id given through
 * setters and returned unchanged; all three are null until set, so the caller must configure it
 * before use.
 */
package com.alipay.common.event.tbnotify.jdbc;

import javax.sql.DataSource;

/**
 * The caller's locator for the local-transaction publish: one data source.
 */
public class SingleDataSourceLocator implements DataSourceLocator {

    private DataSource dataSource;

    private String     dbType;

    private String     dsId;

    public DataSource locate() {
        return dataSource;
    }

    public String getDBType() {
        return dbType;
    }

    public String getDSId() {
        return dsId;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }
}
