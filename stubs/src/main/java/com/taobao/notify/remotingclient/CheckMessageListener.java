/* Stand-in for the maker's com.taobao.notify client (Notify message broker): check-back of a half message: rollbackOnly drops it, else it is committed (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import com.taobao.notify.message.Message;

public interface CheckMessageListener {

    void receiveCheckMessage(Message message, MessageStatus status);
}
