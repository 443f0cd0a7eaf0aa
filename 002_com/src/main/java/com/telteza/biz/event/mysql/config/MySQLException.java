/*
 * Checked exception thrown by getDAOById when an id yields no table suffix.
 */
package com.telteza.biz.event.mysql.config;

public class MySQLException extends Exception {
	private static final long serialVersionUID = -5887679894516699847L;

	public MySQLException() {

	}

	public MySQLException(String message) {
		super(message);
	}

	public MySQLException(String message, Throwable exception) {
		super(message, exception);
	}

}
