/*
 * Stores each incoming event and fans it out to handlers. onEvent saves the event in two stores,
 * asks the router for route strings, and parses them into HandlerRouteItem values. For each item
 * it builds a command that names the handler and carries the event, then passes it to a
 * dispatcher. That dispatcher is the bean named in the route or, when none is named or found, the
 * serial dispatcher for sync routes and the parallel one otherwise. All collaborators are injected
 * through setters and must be set before onEvent runs.
 */
package com.telteza.biz.event.impl;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.CommandSupport;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.service.spring.BeanFactoryService;
import com.alibaba.service.spring.BeanFactoryServiceAware;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.EventDispatcher;
import com.telteza.biz.event.EventRouter;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.impl.enums.EventCommandEnum;
import com.telteza.biz.event.mysql.service.EventService;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.dal.daointerface.EventDAO;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * @see com.telteza.biz.event.EventDispatcher
 */
public class EventDispatcherImpl implements EventDispatcher, BeanFactoryServiceAware {

    /**
     * Maps an event to the route strings that getRouteItems parses.
     */
    private EventRouter eventRouter = null;

    private CommandDispatcher serialCommandDispatcher;

    private CommandDispatcher parallelCommandDispatcher;

    /**
     * Used to look up dispatchers by the bean name given in a route item.
     */
    private BeanFactoryService beanFactoryService;

    private EventDAO eventDAO;
    
    private EventService eventMySQLDAOService;

    /**
     * @see com.telteza.biz.event.EventDispatcher#onEvent(com.telteza.biz.event.domain.Event)
     */
    public void onEvent(Event event) {
        if (null == event) {
            // A null event is neither stored nor routed.
            return;
        }

        // 将事件存储到数据库
        storeEvent(event);

        if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) MsgClientLoggerFactory.getRootLogger().info("准备分发事件：" + event.getId());

        // 获取handler路由
        HandlerRouteItem[] handlerConfigs = this.getRouteItems(eventRouter.route(event));

        // The event is saved before routing, so it stays persisted even if parsing or a dispatch
        // then throws. An exception from execute leaves the remaining route items undispatched.
        for (int i = 0; i < handlerConfigs.length; i++) {

            HandlerRouteItem routeItem = handlerConfigs[i];

            // A blank, unknown or 'null' dispatcher name yields null here, which selects the
            // default by the sync flag: 'h|sync|null' goes to the serial dispatcher and
            // 'h|unsync|null' to the parallel one.
            CommandDispatcher commandDispatcher = getCommandDispatcher(routeItem.getCommandDispatcher());
            if (commandDispatcher == null) {
                if (routeItem.isSync()) {
                    commandDispatcher = serialCommandDispatcher;
                } else {
                    commandDispatcher = parallelCommandDispatcher;
                }
            }
            // A new command is built for each route item, so every handler receives its own
            // parameter map holding the handler name and the event.
            Command command = new CommandSupport(EventCommandEnum.EVENT_HANDLE_AO.getName());
            command.getParameters().put(EventCommandEnum.EVENT_HANDLER.getName(), routeItem.getName());
            command.getParameters().put(EventCommandEnum.EVENT.getName(), event);
            commandDispatcher.execute(command);
            
            if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) MsgClientLoggerFactory.getRootLogger().info("成功将事件发送到" + routeItem.toString());
        }
        
        if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) MsgClientLoggerFactory.getRootLogger().info("完成事件分发");
    }

    /**
     * 将事件存储到数据库
     */
    protected void storeEvent(Event event) {
        if (null != event) {
            // Writes to the DAO store first, then to the MySQL service; if the first insert
            // throws, the second is not attempted.
            eventDAO.insert(EventUtil.convert2EventDO(event));
            eventMySQLDAOService.insert(EventUtil.convert2EventMySQLDO(event));
        }

        // This is logged whenever info is enabled, even for a null event that stored nothing.
        if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) MsgClientLoggerFactory.getRootLogger().info("事件入库成功！");
    }

    public void setBeanFactoryService(BeanFactoryService beanFactoryService) {
        this.beanFactoryService = beanFactoryService;
    }

    /**
     * 从字符串中解析出事件处理器路由信息
     * 
     * @param routeItems
     *            描述路由的字符串，每条必须由三段组成，
     *            类似：
     *            routeItems[0]=isSwitchUserEventHandler|sync|parallelCommandDispatcher
     *            拆分的结果是：
     *            item[0]=isSwitchUserEventHandler
     *            item[1]=sync
     *            item[2]=parallelCommandDispatcher
     *            第三段配置为null时表示不指定命令分发器
     * @return 返回事件处理器的路由信息，如定义，在同步还是异步模式下工作，还是为其动态选择命令分发器
     */
    protected HandlerRouteItem[] getRouteItems(String[] routeItems) {
        // There is one output item per input string, in the same order, so handlers are dispatched
        // in the order the router returns them.
        HandlerRouteItem[] handlerRouteItems = new HandlerRouteItem[routeItems.length];
        for (int i = 0; i < routeItems.length; i++) {
            String routeItem = StringUtil.trim(routeItems[i]);
            // The split on '|' must give exactly three parts: 'h|sync' fails with an
            // IllegalArgumentException, as does a handler name equal to 'null' in any letter case.
            String[] args = StringUtil.split(routeItem, "|");
            if (args.length != 3) {
                throw new IllegalArgumentException("事件处理路由器配置不正确，请检查这一条路由："
                        + routeItem);
            }
            String handlerName = StringUtil.trim(args[0]);
            String syncName = StringUtil.trim(args[1]);
            String commandDispatcher = StringUtil.trim(args[2]);

            if (StringUtil.equalsIgnoreCase(handlerName, "null")) {
                throw new IllegalArgumentException("事件处理路由器配置不正确，请检查这一条路由："
                        + routeItem + ", 事件处理器的名字不能为null");
            }

            HandlerRouteItem handlerRouteItem = new HandlerRouteItem();
            boolean sync = false;
            // Only 'sync' in any letter case turns synchronous mode on; 'unsync' and any other
            // value, including a misspelling, leave it off.
            if (StringUtil.equalsIgnoreCase(syncName, HandlerRouteItem.SYNC)) {
                sync = true;
            } else if (StringUtil.equalsIgnoreCase(syncName, HandlerRouteItem.UNSYNC)) {
                sync = false;
            } else {
                sync = false;
            }

            // The literal 'null' in any letter case means no dispatcher bean, so 'a|unsync|NULL'
            // yields a null dispatcher name.
            if (StringUtil.equalsIgnoreCase(commandDispatcher, "null")) {
                // 这里表示没有为其动态配置CommandDispatcher
                commandDispatcher = null;
            }

            handlerRouteItem.setName(handlerName);
            handlerRouteItem.setSync(sync);
            handlerRouteItem.setCommandDispatcher(commandDispatcher);

            handlerRouteItems[i] = handlerRouteItem;
        }
        return handlerRouteItems;
    }

    protected CommandDispatcher getCommandDispatcher(String dispatcherName) {
        // An empty name returns null without a lookup.
        if (StringUtil.isEmpty(dispatcherName)) {
            return null;
        }
        CommandDispatcher dispatcher = null;
        try {
            dispatcher = (CommandDispatcher) beanFactoryService.getBean(dispatcherName,
                CommandDispatcher.class);
        } catch (NoSuchBeanDefinitionException ex) {
            // A missing bean is only logged; the null result lets onEvent fall back to a default
            // dispatcher.
            MsgClientLoggerFactory.getRootLogger().error("找不到CommandDispatcher[" + dispatcherName + "]");
        }
        return dispatcher;
    }

    /**
     * 封装事件路由的内部类：事件处理器名字、是否同步处理、可选的命令分发器名字
     * 
     */
    private class HandlerRouteItem {
        /**
         * These values are compared ignoring case when route strings are parsed.
         */
        public static final String SYNC = "sync";

        public static final String UNSYNC = "unsync";

        /**
         * 事件处理器的名字
         */
        private String name;

        /**
         * 是否是同步(是否在一个线程里执行)
         */
        private boolean isSync = false;

        /**
         * 命令分发器的bean名字，为null时按同步标志选择默认的分发器
         */
        private String commandDispatcher;

        public String getCommandDispatcher() {
            return commandDispatcher;
        }

        public void setCommandDispatcher(String commandDispatcher) {
            this.commandDispatcher = commandDispatcher;
        }

        public boolean isSync() {
            return isSync;
        }

        public void setSync(boolean isSync) {
            this.isSync = isSync;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return 字符串类似：
         *         名字|是否采用同步模式（sync代表同步、unsync代表异步模式）|动态选择commandDispatcher，如没有，则为null
         */
        public String toString() {
            // Produces the same three-part form the parser reads; a null dispatcher name is
            // appended as the text 'null', as in 'h|unsync|null'.
            StringBuffer strBuf = new StringBuffer(name + "|");
            if (isSync) {
                strBuf.append(SYNC + "|");
            } else {
                strBuf.append(UNSYNC + "|");
            }

            strBuf.append(commandDispatcher);

            return strBuf.toString();
        }
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    public void setEventRouter(EventRouter eventRouter) {
        this.eventRouter = eventRouter;
    }

    public void setParallelCommandDispatcher(CommandDispatcher parallelCommandDispatcher) {
        this.parallelCommandDispatcher = parallelCommandDispatcher;
    }

    public void setSerialCommandDispatcher(CommandDispatcher serialCommandDispatcher) {
        this.serialCommandDispatcher = serialCommandDispatcher;
    }

	public void setEventMySQLDAOService(EventService eventMySQLDAOService) {
		this.eventMySQLDAOService = eventMySQLDAOService;
	}
}
