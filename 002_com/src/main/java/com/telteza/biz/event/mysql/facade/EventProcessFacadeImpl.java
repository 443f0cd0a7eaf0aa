/*
 * Stores one event in three places: EventUtil converts the event into three data objects, which go
 * in turn to an event DAO, an event service and the MAC index service. All three collaborators are
 * injected through setters and must be set before storeEvent is called.
 */
package com.telteza.biz.event.mysql.facade;

import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.mysql.service.EventService;
import com.telteza.biz.event.mysql.service.MacIndexService;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.dal.daointerface.EventDAO;

/**
 * 
 * 事件处理实现类
 * 
 */
public class EventProcessFacadeImpl implements EventProcessFacade {

    private EventService eventMySQLDAOService;
    private MacIndexService macIndexService;
    private EventDAO eventDAO;

    public EventProcessFacadeImpl() {

    }

    @Override
    public void storeEvent(Event eventEO) {
        // A null event is ignored. Otherwise the writes run in this order, and an exception from
        // one of them skips the writes after it.
        if (null != eventEO) {
            eventDAO.insert(EventUtil.convert2EventDO(eventEO));
            eventMySQLDAOService.insert(EventUtil.convert2EventMySQLDO(eventEO));
            macIndexService.processMacUserIndex(EventUtil.convert2MacIndexDO(eventEO));
        }
    }

    /**
     * @param eventMySQLDAOService the eventMySQLDAOService to set
     */
    public void setEventMySQLDAOService(EventService eventMySQLDAOService) {
        this.eventMySQLDAOService = eventMySQLDAOService;
    }

    /**
     * @return the eventMySQLDAOService
     */
    public EventService getEventMySQLDAOService() {
        return eventMySQLDAOService;
    }

    /**
     * @param macIndexService the macIndexService to set
     */
    public void setMacIndexService(MacIndexService macIndexService) {
        this.macIndexService = macIndexService;
    }

    /**
     * @return the macIndexService
     */
    public MacIndexService getMacIndexService() {
        return macIndexService;
    }

    /**
     * @param eventDAO the eventDAO to set
     */
    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

}
