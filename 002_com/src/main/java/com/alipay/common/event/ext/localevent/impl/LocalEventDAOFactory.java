package com.alipay.common.event.ext.localevent.impl;

import com.alipay.common.event.ext.localevent.LocalEventDAO;
import com.alipay.common.event.ext.localevent.LocalEventDataSource;

/**
 * The LocalEventDAOFactory.
 * <p>Factory for <code>LocalEventDAO</code></p>
 */
public class    LocalEventDAOFactory {


	
	/**
	 * Create LocalEventDAO for the localEventDataSource
	 * 
	 * @param localEventDataSource
	 * @return the LocalEventDAO matching the data source type
	 */
	public static LocalEventDAO createLocalEventDAO(LocalEventDataSource localEventDataSource) {
		// Only the type decides; the returned DAO is one shared instance for all data sources of
		// that type.
		return createLocalEventDAO(localEventDataSource.getDataSourceType());
	}
	
	/**
	 * Create LocalEventDAO for the localEventDataSourceType
	 * 
	 * @param localEventDataSourceType
	 * @return the LocalEventDAO matching the data source type
	 */
	public static LocalEventDAO createLocalEventDAO(LocalEventDataSource.LocalEventDataSourceTypeEnum localEventDataSourceType) {
		// Null and any type other than OceanBase, MySQL or Oracle both end in
		// IllegalArgumentException.
		if(localEventDataSourceType == null) {
			throw new IllegalArgumentException("Invalid localEventDataSourceType when creating LocalEventDAO, localEventDataSourceType [" +
			                                      localEventDataSourceType + "]");
		}
		
		if(localEventDataSourceType.isOCEANBASE()) {
			return LocalEventDAOOceanBaseImpl.getInstance();
		}else if(localEventDataSourceType.isMYSQL()) {
			return LocalEventDAOMysqlImpl.getInstance();
		}else if(localEventDataSourceType.isORACLE()) {
			return LocalEventDAOOracleImpl.getInstance();
		}else {
			throw new IllegalArgumentException("Invalid localEventDataSourceType when creating LocalEventDAO, localEventDataSourceType [" +
			                                      localEventDataSourceType + "]");
		}

	}
}
