/*
 * Looks up the chain of events linked to a given event, narrowed by an EventQuery.
 */
package com.telteza.biz.event;

import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventChain;
import com.telteza.biz.event.domain.EventQuery;

public interface EventFinder {

    EventChain getEventChain(Event event, EventQuery query);
}
