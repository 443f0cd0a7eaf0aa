/*
 * Presents a DataSourceLocator as a DataSource, forwarding each call to whatever DataSource the
 * locator returns at the time of that call. When the locator also implements
 * DataSoureLocatorInternal, plain connections come from the locator itself. In that case,
 * unwrapping and Spring's wrapped object also resolve to this proxy instead of the located
 * DataSource.
 */
package com.alipay.common.event.tbnotify.jdbc.dynamic;

import com.alipay.common.event.tbnotify.jdbc.DataSourceLocator;
import com.alipay.common.event.tbnotify.jdbc.DataSoureLocatorInternal;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.core.InfrastructureProxy;

/**
 * 允许按某种规则动态切换数据源的Ds
 * 
 *
 */
public class MultipleDataSourceProxy implements DataSource,InfrastructureProxy {
	
	private final DataSourceLocator dsLocator;
	
	public MultipleDataSourceProxy(DataSourceLocator dsLocator){
		this.dsLocator = dsLocator;
	}

	public PrintWriter getLogWriter() throws SQLException{
		// locate() runs on every call, so a log writer or timeout set here reaches only the
		// DataSource located at that moment; a later call may reach another one.
		return dsLocator.locate().getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		dsLocator.locate().setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		dsLocator.locate().setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return dsLocator.locate().getLoginTimeout();
	}

	@Override
	public Connection getConnection() throws SQLException {
		// An internal locator supplies connections itself without locate(), while the
		// username/password variant below always goes through locate().
		if(dsLocator instanceof DataSoureLocatorInternal){
			return ((DataSoureLocatorInternal)dsLocator).getConnection();
		}else{
			return dsLocator.locate().getConnection();
		}
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		return dsLocator.locate().getConnection(username, password);
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// No parent logger is offered, so callers receive null.
		return null;
	}

	@Override
	public Object getWrappedObject() {
		// Spring resolves this proxy through getWrappedObject: with an internal locator it gets
		// the proxy itself, otherwise the DataSource located at that moment.
		if(dsLocator instanceof DataSoureLocatorInternal){
			return this;
		}else{
			return dsLocator.locate();
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// With an internal locator the proxy wraps nothing. Only types this class itself
		// implements, such as DataSource, unwrap to it; anything else throws SQLException.
		if(dsLocator instanceof DataSoureLocatorInternal){
			if(iface.isInstance(this)){
				return iface.cast(this);
			}
			throw new SQLException("Not a wrapper for " + iface);
		}else{
			return dsLocator.locate().unwrap(iface);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		if(dsLocator instanceof DataSoureLocatorInternal){
			return iface.isInstance(this);
		}else{
			return dsLocator.locate().isWrapperFor(iface);
		}
	}

}
