/*
 * Runs two event finders over the same events: one reads the single event table, the other the
 * per-user shard tables. Each test registers a buyer's three trade events and a seller's two, all
 * at fixed offsets before one moment. It then asks for event chains by user with a limit, by
 * trade, and by time window, and checks names and order. A final test gives each finder a user
 * with no events and checks the chain still returns the current event by its name.
 */
package com.telteza.biz.event;

import static org.junit.Assert.*;

import com.telteza.biz.event.client.EventRegister;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventChain;
import com.telteza.biz.event.domain.EventQuery;
import com.telteza.biz.event.domain.OrderByEnum;
import com.telteza.biz.event.impl.EventFinderImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class EventFinderTest extends EventContextTestBase {

    private static final long HOUR = 3600 * 1000L;

    /**
     * Fixed per test instance, so all offsets and query windows are measured from the same moment.
     */
    private final Date        now  = new Date();

    private String            buyer;

    private String            seller;

    private String            tradeNo;

    /** buyer: three trade events 3h, 2h, 1h ago; seller: one 30min ago and one of another trade */
    private void registerEvents() {
        buyer = newUser();
        seller = newUser();
        tradeNo = "T" + buyer;
        register(buyer, "createTrade", tradeNo, 3 * HOUR);
        register(buyer, "payByAccount", tradeNo, 2 * HOUR);
        register(buyer, "confirmReceive", tradeNo, HOUR);
        register(seller, "sellerSendGoods", tradeNo, HOUR / 2);
        // Same seller event name but another trade number, so by-trade queries must leave it out.
        register(seller, "sellerSendGoods", "X" + buyer, HOUR / 4);
    }

    private void register(String userId, String eventName, String trade, long ago) {
        Event event = new Event();
        event.setUserId(userId);
        event.setEventName(eventName);
        event.setEventMainTarget(trade);
        event.setEventMainTargetType("TRADE_NO");
        // Now is cut to whole seconds before ago is subtracted: a time ending in 750 ms becomes
        // one ending in 000, then moves back by the offset.
        event.setGmtOccur(new Date(now.getTime() / 1000 * 1000 - ago));
        ((EventRegister) bean("eventRegister")).register(event);
    }

    private static List<String> names(EventChain chain) {
        List<String> names = new ArrayList<String>();
        for (Iterator iter = chain.getEvents().iterator(); iter.hasNext();) {
            names.add(((Event) iter.next()).getEventName());
        }
        return names;
    }

    private static List<String> list(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** the current event of the chain: the seller ships, the buyer is the supplementary target */
    private Event downEvent() {
        // The seller is the event's user and the buyer its supplementary target; the shard finder
        // reads both users' shards for a by-trade query.
        Event down = new Event();
        down.setUserId(seller);
        down.setEventSuppTarget(buyer);
        down.setEventMainTargetType("TRADE_NO");
        down.setGmtOccur(now);
        return down;
    }

    private static EventQuery query(String userId, String mainTarget, Date from, Date to, int num, OrderByEnum order) {
        EventQuery query = new EventQuery();
        query.setUserId(userId);
        query.setEventMainTarget(mainTarget);
        query.setGmtOccurFrom(from);
        query.setGmtOccurTo(to);
        query.setEventNum(num);
        query.setOrderBy(order);
        return query;
    }

    /** the event table: by user (newest first, limited), by trade (both users, oldest first), by time, and count */
    @Test
    public void eventFinderImplFindsByUserTargetAndTime() {
        registerEvents();
        EventFinderImpl finder = (EventFinderImpl) bean("eventFinder");

        // Buyer, newest first, limit 2: createTrade, the oldest, is cut.
        assertEquals(list("confirmReceive", "payByAccount"),
            names(finder.getEventChain(downEvent(), query(buyer, null, null, null, 2, OrderByEnum.DESC))));
        // By trade with num 0 gives all four events of the trade in time order, so 0 sets no limit
        // here; the seller's other trade is absent.
        assertEquals(list("createTrade", "payByAccount", "confirmReceive", "sellerSendGoods"),
            names(finder.getEventChain(downEvent(), query(null, tradeNo, null, null, 0, OrderByEnum.ASC))));
        // Window from 150 to 30 minutes ago: of the buyer's events at 180, 120 and 60 minutes,
        // only the last two fall inside.
        EventQuery byTime = query(buyer, null, new Date(now.getTime() - 150 * 60 * 1000L),
            new Date(now.getTime() - 30 * 60 * 1000L), 0, OrderByEnum.DESC);
        assertEquals(list("confirmReceive", "payByAccount"), names(finder.getEventChain(downEvent(), byTime)));
        // count takes the same query and gives the two events in the window.
        assertEquals(2, finder.count(byTime));
    }

    /** the user shards: by user (limit in SQL), by trade (user and supplementary target, two shards), by time */
    @Test
    public void eventFinderMySQLFindsByUserTargetAndTime() throws Exception {
        registerEvents();
        EventFinder finder = (EventFinder) bean("eventFinderMySQL");

        assertEquals(list("confirmReceive", "payByAccount"),
            names(finder.getEventChain(downEvent(), query(buyer, null, null, null, 2, OrderByEnum.DESC))));
        // Limit 3, newest first: the seller's event 30 minutes ago from one shard, then the
        // buyer's two newest from the other; createTrade is cut.
        assertEquals(list("sellerSendGoods", "confirmReceive", "payByAccount"),
            names(finder.getEventChain(downEvent(), query(null, tradeNo, null, null, 3, OrderByEnum.DESC))));
        // Same window in ascending order: the older payByAccount comes first.
        assertEquals(list("payByAccount", "confirmReceive"), names(finder.getEventChain(downEvent(),
            query(buyer, null, new Date(now.getTime() - 150 * 60 * 1000L), new Date(now.getTime() - 30 * 60
                                                                                    * 1000L), 0, OrderByEnum.ASC))));
    }

    /** with no related events found, the chain still gives the current event by its name */
    @Test
    public void chainWithoutEventsGivesTheCurrentEvent() {
        for (String finder : new String[] { "eventFinder", "eventFinderMySQL" }) {
            Event down = downEvent();
            down.setEventName("sellerSendGoods");
            EventChain chain = ((EventFinder) bean(finder)).getEventChain(down,
                query(newUser(), null, null, null, 0, OrderByEnum.DESC));
            assertEquals(0, chain.size());
            // getEvent returns the passed-in current event object itself when its name matches.
            assertSame(down, chain.getEvent("sellerSendGoods"));
        }
    }
}
