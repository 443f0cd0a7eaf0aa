/* Stand-in for the maker's com.taobao.notify client (Notify message broker): failure to connect the client (written from this repository's callers). */
package com.taobao.notify.client.exception;

public class NotifyClientCreateConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotifyClientCreateConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
