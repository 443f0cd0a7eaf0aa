/*
 * Looks up stored events through the event DAO, either counting matches or loading them into a
 * chain around a given event. getEventChain rejects queries that lack one of four indexed fields
 * and fills in a missing start time from the event's own time. It then loads, converts, sorts and
 * trims the matching records. Query strings are trimmed to null so that blank filters are passed
 * as null, and dates go to the DAO as 'yyyy-MM-dd HH:mm:ss' text.
 */
package com.telteza.biz.event.impl;

import com.alibaba.common.lang.ArrayUtil;
import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.EventFinder;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventChain;
import com.telteza.biz.event.domain.EventQuery;
import com.telteza.biz.event.domain.OrderByEnum;
import com.telteza.biz.event.util.EventUtil;
import com.normerix.biz.common.util.DateUtil;
import com.normerix.biz.dal.daointerface.EventDAO;
import com.normerix.biz.dal.dataobject.EventDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * @see com.telteza.biz.event.EventFinder
 * 
 * 
 */
public class EventFinderImpl implements EventFinder {
    private EventDAO eventDAO = null;

    /**
     * 默认查询事件的时间范围(天)
     */
    private int days = 60;

    /**
     * @see com.telteza.biz.event.EventFinder#getEventChain(com.telteza.biz.event.domain.Event,
     *      com.telteza.biz.event.domain.EventQuery)
     */
    public EventChain getEventChain(Event event, EventQuery query) {
        // The chain is built around the given event; its event list is filled only after the query
        // passes the index check.
        EventChain eventChain = new EventChain(event);

        // 检查查询是否走索引
        if (!checkIndex(query)) {
            // Thrown unless at least one of user id, client MAC, main target or supplementary
            // target is non-blank; other filters alone, such as a date range, are refused.
            throw new RuntimeException(query + "不走索引！");
        }

        // 如果没有指定事件起始时间，则查询时间段定为发生事件的前 days 天
        setDateRange(event, query);

        // 查询事件
        List events = getEvents(query);

        if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
            MsgClientLoggerFactory.getRootLogger().debug(
                    "根据查询条件：" + query + "，共找到[" + events.size() + "]条事件.");
            MsgClientLoggerFactory.getRootLogger().debug("events:", events);
        }

        eventChain.setEvents(events);

        return eventChain;
    }

    /**
     * @see com.telteza.biz.event.EventFinder#count(com.telteza.biz.event.domain.EventQuery)
     */
    public int count(EventQuery query) {
        // 解析查询条件
        String clientId = StringUtil.trimToNull(query.getClientId());
        // count applies the same trimming and filters as getEvents but skips the index check, the
        // default date range and the eventNum limit, so its total can cover more than
        // getEventChain returns.
        String clientIp = StringUtil.trimToNull(query.getClientIp());
        String clientMac = StringUtil.trimToNull(query.getClientMac());
        String eventMainTarget = StringUtil.trimToNull(query.getEventMainTarget());
        String eventMainTargetType = StringUtil.trimToNull(query
                .getEventMainTargetType());
        String eventSuppTarget = StringUtil.trimToNull(query.getEventSuppTarget());
        String eventSuppTargetType = StringUtil.trimToNull(query
                .getEventSuppTargetType());
        String eventType = StringUtil.trimToNull(query.getEventType());
        String externalId = StringUtil.trimToNull(query.getExternalId());
        Date gmtOccurFrom = query.getGmtOccurFrom();
        Date gmtOccurTo = query.getGmtOccurTo();
        String moduleId = StringUtil.trimToNull(query.getModuleId());
        String operatorId = StringUtil.trimToNull(query.getOperatorId());
        String serverId = StringUtil.trimToNull(query.getServerId());
        String userId = StringUtil.trimToNull(query.getUserId());
        String sessionId = StringUtil.trimToNull(query.getSessionId());

        // 查询
        long count = eventDAO.getCountByQuery(userId, operatorId, externalId, clientIp,
                clientMac, clientId, serverId, moduleId, eventType, eventMainTarget,
                eventMainTargetType, eventSuppTarget, eventSuppTargetType, sessionId,
                ArrayUtil.toList(query.getEventNames()), DateUtil.format(gmtOccurFrom,
                        "yyyy-MM-dd HH:mm:ss"), DateUtil.format(gmtOccurTo,
                        "yyyy-MM-dd HH:mm:ss"));
        // Narrows the DAO's long total to int.
        return new Long(count).intValue();
    }

    /**
     * 检查查询条件是否走索引。 走索引返回true；否则返回false
     */
    protected boolean checkIndex(EventQuery query) {
        // Blank means null, empty or whitespace only, so a user id made of spaces does not count
        // as indexed.
        if (StringUtil.isNotBlank(query.getUserId())) {
            return true;
        }
        if (StringUtil.isNotBlank(query.getClientMac())) {
            return true;
        }
        if (StringUtil.isNotBlank(query.getEventMainTarget())) {
            return true;
        }
        if (StringUtil.isNotBlank(query.getEventSuppTarget())) {
            return true;
        }
        return false;
    }

    /**
     * 如果没有指定事件起始时间，则查询时间段定为发生事件的前 days 天
     */
    protected void setDateRange(Event event, EventQuery query) {
        if (query.getGmtOccurFrom() == null) {
            // This changes the caller's query object. With the default of 60 days, the lower bound
            // becomes 60 days before the event's occurrence time, and the upper bound is left as
            // given, possibly null.
            query.setGmtOccurFrom(DateUtil.addDays(event.getGmtOccur(), -days));
        }
    }

    protected List getEvents(EventQuery query) {
        List events = new ArrayList();

        // 解析查询条件
        String clientId = StringUtil.trimToNull(query.getClientId());
        String clientIp = StringUtil.trimToNull(query.getClientIp());
        String clientMac = StringUtil.trimToNull(query.getClientMac());
        String[] eventNames = query.getEventNames();
        ArrayUtil.toList(eventNames);
        String eventMainTarget = StringUtil.trimToNull(query.getEventMainTarget());
        String eventMainTargetType = StringUtil.trimToNull(query
                .getEventMainTargetType());
        String eventSuppTarget = StringUtil.trimToNull(query.getEventSuppTarget());
        String eventSuppTargetType = StringUtil.trimToNull(query
                .getEventSuppTargetType());
        String eventType = StringUtil.trimToNull(query.getEventType());
        String externalId = StringUtil.trimToNull(query.getExternalId());
        String moduleId = StringUtil.trimToNull(query.getModuleId());
        String operatorId = StringUtil.trimToNull(query.getOperatorId());
        String serverId = StringUtil.trimToNull(query.getServerId());
        String userId = StringUtil.trimToNull(query.getUserId());
        String sessionId = StringUtil.trimToNull(query.getSessionId());
        Date gmtOccurFrom = query.getGmtOccurFrom();
        Date gmtOccurTo = query.getGmtOccurTo();

        // 查询
        List eventDOs = null;
        // The filters are passed in the same order as in getCountByQuery, with the event names as
        // a list.
        eventDOs = eventDAO.getByQuery(userId, operatorId, externalId, clientIp,
                clientMac, clientId, serverId, moduleId, eventType, eventMainTarget,
                eventMainTargetType, eventSuppTarget, eventSuppTargetType, sessionId,
                ArrayUtil.toList(eventNames), DateUtil.format(gmtOccurFrom,
                        "yyyy-MM-dd HH:mm:ss"), DateUtil.format(gmtOccurTo,
                        "yyyy-MM-dd HH:mm:ss"));

        // Each DAO record is converted to an Event before sorting, and the sort reads only the
        // occurrence time.
        for (Iterator iter = eventDOs.iterator(); iter.hasNext();) {
            EventDO eventDO = (EventDO) iter.next();
            events.add(EventUtil.convert2Event(eventDO));
        }

        // 排序
        if (query.getOrderBy() == OrderByEnum.DESC) {
            Collections.sort(events, new EventComparator());
        } else {
            Collections.sort(events, new EventComparator());
            Collections.reverse(events);
        }

        // 截取需要条数的事件
        int num = query.getEventNum();
        // A count of zero or less keeps every event; otherwise the list is cut to the first num.
        // For example, five events with num 3 return the first three in sort order, as a subList
        // view over the sorted list.
        if (num > 0) {
            if (events.size() > num) {
                return events.subList(0, num);
            }
        }

        return events;
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    /**
     * Sets the look-back span in days used when a query has no start time; the default is 60.
     */
    public void setDays(int days) {
        this.days = days;
    }

    /**
     * 按发生时间从新到旧排序
     */
    protected class EventComparator implements Comparator {
        /**
         * Returns 1 when o1 happened earlier, so earlier events sort after later ones; arguments
         * that are not Events compare as equal.
         */
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Event && o2 instanceof Event) {
                Event event1 = (Event) o1;
                Event event2 = (Event) o2;
                if (event1.getGmtOccur().before(event2.getGmtOccur())) {
                    return 1;
                } else if (event1.getGmtOccur().after(event2.getGmtOccur())) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }

        }
    }

}
