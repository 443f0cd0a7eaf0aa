/*
 * Receives an event as XML text in a command, parses it and passes it to the injected
 * EventDispatcher. Both execute and direct calls to onEvent end in the dispatcher. execute returns
 * a success result even when no event could be parsed; that case is only logged.
 */
package com.telteza.biz.event.impl.ao;

import com.alibaba.biz.command.result.Result;
import com.alibaba.biz.command.result.ResultCode;
import com.alibaba.biz.command.result.ResultSupport;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.EventDispatcher;
import com.telteza.biz.event.EventListener;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.impl.enums.EventCommandEnum;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.common.ao.BaseAO;

/**
 * 事件监听器AO，在A中启动事件Dispatcher来对事件进行派发
 * 
 */
public class EventListenerAO extends BaseAO implements EventListener {
    /**
     * Must be set through setEventDispatcher before any event arrives, since onEvent uses it
     * without a check.
     */
    private EventDispatcher eventDispatcher = null;

    public Result execute() {
        // The parameter value must be a String holding the event's XML; a null parse result skips
        // dispatch.
        Event event = EventUtil.fromXml((String) this.getCommand().getParameters().get(EventCommandEnum.EVENT));
        if (event != null) {
            this.onEvent(event);
        } else {
            MsgClientLoggerFactory.getRootLogger().error("Command中的Event为空！");
        }
        return getDefaultResult(ResultCode.SUCCESS);
    }

    /**
     * @see com.telteza.biz.event.EventListener#onEvent(com.telteza.biz.event.domain.Event)
     */
    public void onEvent(Event event) {
        this.eventDispatcher.onEvent(event);
    }

    /**
     * The success flag is true only for ResultCode.SUCCESS.
     */
    protected Result getDefaultResult(ResultCode resultCode) {
        Result result = new ResultSupport();

        result.setResultCode(resultCode);
        result.setSuccess(resultCode == ResultCode.SUCCESS ? true : false);

        return result;
    }

    /**
     * @param eventDispatcher The eventDispatcher to set.
     */
    public void setEventDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

}
