/*
 * Declares two methods, each returning an EventServiceImpl instance.
 */
package com.telteza.biz.event.mysql;

public interface DAOSwitcher {
	public EventServiceImpl switchDAO();

	public EventServiceImpl initDAO();
}
