/*
 * Event handler that only logs each event it receives at info level and reports itself as not
 * synchronized.
 */
package com.telteza.biz.event.impl;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.EventHandler;
import com.telteza.biz.event.domain.Event;

public class NoopEventHandler implements EventHandler {

    public void onEvent(Event event) {
        if(MsgClientLoggerFactory.getRootLogger().isInfoEnabled()){
            MsgClientLoggerFactory.getRootLogger().info("Noop事件处理器接收一个事件："+event);
        }
    }

    public boolean isSynchronized() {
        return false;
    }

}
