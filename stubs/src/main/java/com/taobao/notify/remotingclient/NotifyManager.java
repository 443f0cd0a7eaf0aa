/* Stand-in for the maker's com.taobao.notify client (Notify message broker): a client bean's connection to the broker (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import com.taobao.notify.message.Message;

public class NotifyManager {

    private final NotifyManagerBean bean;

    NotifyManager(NotifyManagerBean bean) {
        this.bean = bean;
    }

    /** committed=true: store and deliver; false: half message, waiting for commit, rollback or check-back */
    public InnerSendResult sendMessage(Message message, boolean committed) {
        return InProcessBroker.getInstance().send(bean, message, committed);
    }
}
