/* Stand-in for the maker's com.taobao.notify client (Notify message broker): local work run between a half message and its commit (written from this repository's callers). */
package com.taobao.notify.remotingclient;

public interface SendMessageCallback {

    Object doInTransaction(MessageStatus status);
}
