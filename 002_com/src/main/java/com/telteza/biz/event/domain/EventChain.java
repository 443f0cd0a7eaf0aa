/*
 * Holds one current event plus a list of related events, with lookups by event name or by
 * position. The related list starts empty and is replaced by a copy in setEvents; only the
 * single-event lookup by name falls back to the current event.
 */
package com.telteza.biz.event.domain;

import com.alibaba.common.lang.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 获取消息链的结果,包含当前事件及其关联事件
 * 
 */
public class EventChain {

    /**
     * Set once by the constructor; no setter replaces it.
     */
    private Event currentEvent;

    /**
     * Starts as an empty LinkedList; setEvents swaps in an ArrayList copy, so later additions to
     * or removals from the caller's list do not show here.
     */
    private List events = new LinkedList();

    private String name;

    public EventChain(Event event) {
        this.currentEvent = event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Related events are searched first in list order and the first name match wins; the current
     * event is returned only when no related event matches.
     */
    public Event getEvent(String name) {
        if (events == null) {
            return null;
        }

        for (Iterator iter = events.iterator(); iter.hasNext();) {
            Event event = (Event) iter.next();
            if (StringUtil.equals(event.getEventName(), name)) {
                return event;
            }
        }
        if (StringUtil.equals(currentEvent.getEventName(), name))
            return currentEvent;

        return null;
    }

    /**
     * Unlike getEvent(String), this never includes the current event and returns a new ArrayList,
     * empty when nothing matches, that the caller may change freely.
     */
    public List getEvents(String name) {
        List events = new ArrayList();
        if (this.events == null) {
            return events;
        }

        for (Iterator iter = this.events.iterator(); iter.hasNext();) {
            Event event = (Event) iter.next();
            if (StringUtil.equals(event.getEventName(), name)) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * A negative index or one at least size() gives null rather than an exception; index 0 is the
     * first related event, not the current one.
     */
    public Event getEvent(int index) {
        if (events == null) {
            return null;
        }

        if (index >= 0 && index < events.size()) {
            return (Event) events.get(index);
        }

        return null;
    }

    /**
     * Returns the live list, so changes made through it alter this chain.
     */
    public List getEvents() {
        return events;
    }

    /**
     * A null argument is ignored and the current list is kept.
     */
    public void setEvents(List events) {
        if (events != null) {
            this.events = new ArrayList(events);
        }
    }

    /**
     * Removes the first element equal to the given event by Event.equals; the current event is
     * never touched.
     */
    public void removeEvent(Event event) {
        if (events == null) {
            return;
        }
        events.remove(event);
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Counts related events only; the current event is not included.
     */
    public int size() {
        if (events == null) {
            return 0;
        }

        return events.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
