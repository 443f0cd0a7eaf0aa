/*
 * Supplies the current DataSource with its database type and identifier.
 */
package com.alipay.common.event.tbnotify.jdbc;

import javax.sql.DataSource;

public interface DataSourceLocator {

    public DataSource locate();
    
    public String getDBType();

    public String getDSId();
}
