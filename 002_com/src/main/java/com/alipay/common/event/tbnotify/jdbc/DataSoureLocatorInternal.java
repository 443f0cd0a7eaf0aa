/*
 * Locator that can also hand out a Connection directly.
 */
package com.alipay.common.event.tbnotify.jdbc;

import java.sql.Connection;

public interface DataSoureLocatorInternal extends DataSourceLocator {
    
    public Connection getConnection();
}
