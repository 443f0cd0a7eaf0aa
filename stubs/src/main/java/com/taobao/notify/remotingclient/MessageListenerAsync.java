/* Stand-in for the maker's com.taobao.notify client (Notify message broker): subscriber callback with pre- and post-receive steps (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import com.taobao.notify.message.Message;

public interface MessageListenerAsync extends MessageListener {

    Object preReceive(Message message, MessageStatus status);

    void postReceive(Message message, MessageStatus status, boolean isRetry);
}
