/* Stand-in for the maker's com.taobao.notify client (Notify message broker): subscriber callback (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import com.taobao.notify.message.Message;

public interface MessageListener {

    void receiveMessage(Message message, MessageStatus status);
}
