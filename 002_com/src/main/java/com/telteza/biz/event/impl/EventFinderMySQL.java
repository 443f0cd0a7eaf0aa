/*
 * Looks up stored events in MySQL for an event chain, picking a lookup strategy from the query: a
 * direct user id, the two parties of a trade-number event, or the users seen on a client MAC
 * address. Every strategy ends in getEventByQuery, which turns the query's fields into arguments
 * for the event service and converts the returned rows to Event objects. Multi-user lookups first
 * group the user ids by table through the DAO config and issue one query per table. They then
 * merge, sort and trim the results in memory.
 */
package com.telteza.biz.event.impl;

import com.alibaba.common.lang.ArrayUtil;
import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventChain;
import com.telteza.biz.event.domain.EventQuery;
import com.telteza.biz.event.domain.OrderByEnum;
import com.telteza.biz.event.enums.EventTargetTypeEnum;
import com.telteza.biz.event.mysql.EventServiceImpl;
import com.telteza.biz.event.mysql.config.MySQLDAOConfig;
import com.telteza.biz.event.mysql.service.EventService;
import com.telteza.biz.event.mysql.service.MacIndexService;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.common.util.DateUtil;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 根据查询条件具体查询事件
 *
 */

public class EventFinderMySQL extends EventFinderImpl{

    /**
     * Runs the actual row queries; either setEventMySQLDAOService overload sets it.
     */
    private EventService eventMySQLDAOService;
    /**
     * Maps a client MAC and a time window to the user ids seen on it.
     */
    private MacIndexService macIndexService;   
    /**
     * Splits user ids into groups that share a table.
     */
    private MySQLDAOConfig eventDAOConfig; 
    
    /**
     * Largest number of tables one multi-user lookup may touch; above it the lookup returns
     * nothing.
     */
    private int mxTableNum =10;
    
    /**
     * Row limit for each table query when the query's event count is zero or negative.
     */
    private int maxRow=30;
    
    /**
     * Throws a RuntimeException when checkIndex rejects the query, before any lookup runs.
     * setDateRange is called before getEvents because the MAC lookup and every table query read
     * the query's occurrence window.
     */
    public EventChain getEventChain(Event downEvent, EventQuery query) {
        
        EventChain eventChain = new EventChain(downEvent);
           
        if(!checkIndex(query)){
            throw new RuntimeException(query+"不走索引！");
        }

        setDateRange(downEvent, query);
        List events = getEvents(downEvent,query);
        eventChain.setEvents(events);
        
        if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
            MsgClientLoggerFactory.getRootLogger().debug(
                "use mysql event finder! event chain is "
                    + events.size()
                );
        }
        return eventChain;
    }
    

    /**
     * Uses the first strategy whose field is set, in a fixed order: user id, then main target for
     * a TRADE_NO down event, then client MAC. If none applies it logs a warning and returns an
     * empty list. Only the trade and MAC paths go through sortEvents; the user id path returns
     * rows in the order the service gives them.
     */
    protected List getEvents(Event downEvent,EventQuery query){
        if(StringUtil.isNotEmpty(query.getUserId())){
            if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
                MsgClientLoggerFactory.getRootLogger().debug(
                    "get by userid"
                   );
            }
            return getEventByQuery(query, query.getUserId());
        }

        // The target is checked on the query, but the target type is checked on the down event.
        if(StringUtil.isNotEmpty(query.getEventMainTarget()) 
            && StringUtil.equalsIgnoreCase(downEvent.getEventMainTargetType(), EventTargetTypeEnum.TRADE_NO.getName())
            ){

            List events = new ArrayList();
            List userIds = new ArrayList();
        
            // The trade's user and its supplementary target are both treated as user ids; empty
            // ones are skipped, so the list holds zero, one or two ids.
            if(!StringUtil.isEmpty(downEvent.getUserId())){
                userIds.add(downEvent.getUserId());
            }
            if(!StringUtil.isEmpty(downEvent.getEventSuppTarget())){
                userIds.add(downEvent.getEventSuppTarget());
            }
            events = getEventsByUserLists(userIds,query);
            
            if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
                MsgClientLoggerFactory.getRootLogger().debug(
                    "trade event"
                    );
            }
            return sortEvents(events,query);
        }
        
        if(StringUtil.isNotEmpty(query.getClientMac())){
            // The result may be null or empty; getEventsByUserLists returns an empty list for
            // both.
            List userIds = macIndexService.getUserIdByMac(query.getClientMac(), query.getGmtOccurFrom(), query.getGmtOccurTo());
            List events = new ArrayList();
            events = getEventsByUserLists(userIds,query);
            if(userIds != null){
                if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
                    MsgClientLoggerFactory.getRootLogger().debug(
                        "mac event"+userIds.size()+"client mac is"+query.getClientMac()
                        );
                }
            }
            return sortEvents(events,query);
        }
        
        MsgClientLoggerFactory.getRootLogger().warn("根据查询条件没法查询："+query);
        return new ArrayList();
    }
    
    /**
     * Blank strings are trimmed to null so the service receives null for unset filters rather than
     * empty text. The dates go out as yyyy-MM-dd HH:mm:ss strings. Each returned EventMySQLDO is
     * converted to an Event in the order the service returns them.
     */
    protected Collection getEventByQuery(EventQuery query,List ids){
        
        String clientId = StringUtil.trimToNull(query.getClientId());
        String clientIp = StringUtil.trimToNull(query.getClientIp());
        String clientMac = StringUtil.trimToNull(query.getClientMac());
        String[] eventNames = query.getEventNames();
        ArrayUtil.toList(eventNames);
        String eventMainTarget=StringUtil.trimToNull(query.getEventMainTarget());
        String eventMainTargetType=StringUtil.trimToNull(query.getEventMainTargetType());
        String eventSuppTarget=StringUtil.trimToNull(query.getEventSuppTarget());
        String eventSuppTargetType=StringUtil.trimToNull(query.getEventSuppTargetType());
        String eventType=StringUtil.trimToNull(query.getEventType());
        String externalId=StringUtil.trimToNull(query.getExternalId());
        String moduleId=StringUtil.trimToNull(query.getModuleId());
        String operatorId=StringUtil.trimToNull(query.getOperatorId());
        String serverId=StringUtil.trimToNull(query.getServerId());
        String sessionId=StringUtil.trimToNull(query.getSessionId());
        
        int num = query.getEventNum();
        // Example: eventNum 0 with maxRow 30 asks the service for at most 30 rows.
        if(num <=0){
            num = maxRow;
        }
        Date gmtOccurFrom = query.getGmtOccurFrom();
        Date gmtOccurTo = query.getGmtOccurTo();
        // A null order is passed on as null.
        String orderBy = (query.getOrderBy() == null ? null : query.getOrderBy().getName());
        List events = new ArrayList();
        
        if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
            MsgClientLoggerFactory.getRootLogger().debug("query is"+query);
            if(ids != null){
                MsgClientLoggerFactory.getRootLogger().debug("user ids is "+ids.size()+" first id is "+ids.get(0));
            }
        }

         List mysqlDOs = eventMySQLDAOService.getByQuery(ids, operatorId, externalId, clientIp, clientMac, clientId, serverId, moduleId, eventType, eventMainTarget, 
                eventMainTargetType, eventSuppTarget, eventSuppTargetType, sessionId, ArrayUtil.toList(eventNames), DateUtil.format(gmtOccurFrom,"yyyy-MM-dd HH:mm:ss"), 
                DateUtil.format(gmtOccurTo,"yyyy-MM-dd HH:mm:ss"), orderBy, num);

         EventMySQLDO eventDO;
         for(Iterator iter = mysqlDOs.iterator();iter.hasNext();){
             eventDO = (EventMySQLDO)iter.next();
             events.add(EventUtil.converMySQL2Event(eventDO));
         }
        return events;
    }
    
    /**
     * Returns an empty list for null or empty ids, and also when the ids span more than mxTableNum
     * tables. Otherwise it runs one query per table group and concatenates the results unsorted.
     * Each group gets its own row limit, so the merged list can exceed it. With eventNum 0, maxRow
     * 30 and ids in 3 tables, up to 90 events come back, and sortEvents trims only when eventNum
     * is positive.
     */
    protected List getEventsByUserLists(List userIds,EventQuery query){
        List events = new ArrayList();
        if(userIds == null || userIds.isEmpty()){
            return events;
        }
        if(MsgClientLoggerFactory.getRootLogger().isDebugEnabled()){
            MsgClientLoggerFactory.getRootLogger().debug("user list is "+userIds.size());
        }
        
        Map ids2Map = eventDAOConfig.groupByTables(userIds);
        // With the default cap of 10, ids spread over 11 tables yield no events at all, only this
        // warning.
        if(ids2Map.size()>mxTableNum){
            MsgClientLoggerFactory.getRootLogger().warn("查询条件中MAC（"+query.getClientMac()+"）地址对应的用户数存在表"+ids2Map.size()+" 超过设定值 "+mxTableNum);
            return events;
        }
        
        Collection collection = ids2Map.values();
        Iterator it = collection.iterator();
        List sameTableIds;
        while(it.hasNext()){
            sameTableIds = (List)it.next();
            events.addAll(getEventByQuery(query,sameTableIds));
        }   
        return events;
    }
    
    
    /**
     * Sorts in place with EventComparator. For DESC the comparator order is kept; for any other
     * value, null included, the list is reversed. When eventNum is positive and smaller than the
     * list size, the first eventNum entries are returned as a subList view of the sorted list.
     */
    protected List sortEvents(List events,EventQuery query){
        if (query.getOrderBy() == OrderByEnum.DESC) {
            Collections.sort(events, new EventComparator());
        } else {
            Collections.sort(events, new EventComparator());
            Collections.reverse(events);
        }
        if (query.getEventNum() > 0 && events.size() > query.getEventNum()) {
            return events.subList(0, query.getEventNum());
        }
        
        return events;

    }
    

    /**
     * Wraps one user id in a one-element list so it takes the same per-table path in
     * getEventByQuery.
     */
    protected List  getEventByQuery(EventQuery query,String userId){
        List userIds = new ArrayList();
        userIds.add(userId);
        return (List)getEventByQuery(query,userIds);
    }
    
    public void setEventMySQLDAOService(EventServiceImpl eventMySQLDAOService) {
        this.eventMySQLDAOService = eventMySQLDAOService;
    }
    
    public void setMacIndexService(MacIndexService macIndexService) {
        this.macIndexService = macIndexService;
    }
    
    public void setMxTableNum(int mxTableNum) {
        this.mxTableNum = mxTableNum;
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }
    
    public void setEventDAOConfig(MySQLDAOConfig eventDAOConfig) {
        this.eventDAOConfig = eventDAOConfig;
    }
    
    /**
     * Overload taking the interface type; both overloads write the same field.
     */
    public void setEventMySQLDAOService(EventService eventMySQLDAOService) {
        this.eventMySQLDAOService = eventMySQLDAOService;
    }

}
