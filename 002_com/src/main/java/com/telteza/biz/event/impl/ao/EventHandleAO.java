/*
 * Runs an Event through a handler bean chosen by name. execute reads the event object and the
 * handler name from the command parameters, resolves the handler from the injected
 * BeanFactoryService and calls its onEvent, then returns a success result. A missing handler or
 * event raises IllegalArgumentException rather than returning a failed result.
 */
package com.telteza.biz.event.impl.ao;

import com.alibaba.biz.command.result.Result;
import com.alibaba.biz.command.result.ResultCode;
import com.alibaba.biz.command.result.ResultSupport;
import com.alibaba.service.spring.BeanFactoryService;
import com.alibaba.service.spring.BeanFactoryServiceAware;
import com.telteza.biz.event.EventHandler;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.impl.enums.EventCommandEnum;
import com.normerix.biz.common.ao.BaseAO;

import java.util.Map;

/**
 * 事件Handler执行AO，在A中根据Handler来执行事件
 * 
 */
public class EventHandleAO extends BaseAO implements BeanFactoryServiceAware {
    /**
     * Injected through setBeanFactoryService; it must be set before execute.
     */
    private BeanFactoryService beanFactoryService;

    public Result execute() {
        Map params = getCommand().getParameters();

        // The event arrives as an object, not as text, under EVENT's name; the handler bean name
        // arrives under EVENT_HANDLER's name.
        Event event = (Event) params.get(EventCommandEnum.EVENT.getName());
        String handlerName = (String) params.get(EventCommandEnum.EVENT_HANDLER.getName());

        EventHandler handler = getEventHandler(handlerName);

        if (handler == null || event == null) {
            throw new IllegalArgumentException("handler or event is null!");
        }

        handler.onEvent(event);
        return getDefaultResult(ResultCode.SUCCESS);
    }

    protected EventHandler getEventHandler(String handlerName) {
        //由于配置出现问题，所以如果报异常，就让它报异常吧
        return (EventHandler) beanFactoryService.getBean(handlerName);
    }

    protected Result getDefaultResult(ResultCode resultCode) {
        Result result = new ResultSupport();

        result.setResultCode(resultCode);
        // The success flag is true only for ResultCode.SUCCESS.
        result.setSuccess(resultCode == ResultCode.SUCCESS ? true : false);

        return result;
    }

    /**
     * @see com.alibaba.service.spring.BeanFactoryServiceAware#setBeanFactoryService(com.alibaba.service.spring.BeanFactoryService)
     */
    public void setBeanFactoryService(BeanFactoryService beanFactoryService) {
        this.beanFactoryService = beanFactoryService;
    }
}
