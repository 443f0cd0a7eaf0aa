/*
 * Implements DAOSwitcher with both methods returning null, so no service is produced.
 */
package com.telteza.biz.event.mysql;

public class DAOSwitcherImpl implements DAOSwitcher {
	public EventServiceImpl initDAO() {
		return null;
	}

	public EventServiceImpl switchDAO() {
		return null;
	}
}
