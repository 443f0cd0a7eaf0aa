/*
 * Accepts an event, stamps it with a fresh id and, when missing, the current time, then asks the
 * EventRouter for destination names. Each name is looked up in the BeanFactoryService as a
 * CommandDispatcher, and one command carrying the event serialized to XML is executed on each
 * dispatcher in route order. Both the router and the bean factory service must be injected through
 * their setters before register is called.
 */
package com.telteza.biz.event.client.impl;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.CommandSupport;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.service.spring.BeanFactoryService;
import com.alibaba.service.spring.BeanFactoryServiceAware;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.EventRouter;
import com.telteza.biz.event.client.EventRegister;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.impl.enums.EventCommandEnum;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.common.util.UniqID;

import java.util.Date;

/**
 * 客户端将事件消息发送到路由得到的各个命令分发器处理.
 * 
 */
public class EventRegisterImpl implements EventRegister, BeanFactoryServiceAware {

    private EventRouter        eventRouter    = null;

    // 用于按名称查找命令分发器
    private BeanFactoryService beanFactoryService;

    /**
     * 接收到事件,取得事件后,按规则点接收该事件
     * 
     * 特别注意的是,在将事件处理的同时,还需要将该事件通知的所有方法都取出做了一次通知.
     */
    /* (non-Javadoc)
     * @see com.telteza.biz.event.client.EventRegister#register(com.telteza.biz.event.domain.Event)
     */
    public final String register(Event event) {
        // Any id already on the event is overwritten, so the returned id is always the newly
        // generated one.
        event.setId(UniqID.getInstance().getUniqIDHash());
        // set event occur is now
        if (event.getGmtOccur() == null) {
            event.setGmtOccur(new Date());
        }
        // The guard skips building the message string, and with it the event's toString call, when
        // debug logging is off.
        if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
            MsgClientLoggerFactory.getRootLogger().debug("事件系统接收到事件 -> " + event);
        }

        // 按规则路由到目的地
        CommandDispatcher[] dispatchers = getCommandDispatcher(eventRouter.route(event));
        // The same command object, with the XML built once, is passed to every dispatcher.
        Command command = new CommandSupport(EventCommandEnum.EVENT_LISTENER_AO.getName());
        command.getParameters().put(EventCommandEnum.EVENT, EventUtil.toXml(event));

        for (int i = 0; i < dispatchers.length; i++) {
            CommandDispatcher dispatcher = dispatchers[i];
            // Dispatchers are called one after another; an exception from one leaves the loop, so
            // later destinations get no command and no id is returned.
            dispatcher.execute(command);
        }

        return event.getId();
    }

    public void setBeanFactoryService(BeanFactoryService beanFactoryService) {
        this.beanFactoryService = beanFactoryService;
    }

    /**
     * Resolves each destination name to a CommandDispatcher bean, keeping array order; for
     * example, a route result of {"a","b"} yields the dispatchers for beans a then b. A null dests
     * array throws NullPointerException.
     */
    protected CommandDispatcher[] getCommandDispatcher(String[] dests) {
        CommandDispatcher[] dispatchers = new CommandDispatcher[dests.length];

        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = (CommandDispatcher) beanFactoryService.getBean(dests[i],
                CommandDispatcher.class);
        }
        return dispatchers;
    }

    public void setEventRouter(EventRouter eventRouter) {
        this.eventRouter = eventRouter;
    }
}
