/*
 * Drives the event pipeline end to end against the test context. A create command goes through the
 * facade and the command dispatchers: the event is stored in the event table and in the user's
 * shard table, then given to one handler on the caller's thread and another on a different thread.
 * Further tests check that register assigns the id and time and routes by event name, and that the
 * store dispatcher saves an event before handing on the command. The last test checks that bad
 * input is refused at each step.
 */
package com.telteza.biz.event;

import static org.junit.Assert.*;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.CommandSupport;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.biz.command.result.Result;
import com.telteza.biz.event.client.EventRegister;
import com.telteza.biz.event.domain.Event;
import com.telteza.biz.event.domain.EventQuery;
import com.telteza.biz.event.facade.EventFacade;
import com.telteza.biz.event.impl.enums.EventCommandEnum;
import com.telteza.biz.event.util.EventUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventPipelineTest extends EventContextTestBase {

    /**
     * Values go in as one-element string arrays; key "1" becomes the event property "1", seen
     * later in event_property and on the handled event.
     */
    private static Command createEventCommand(String userId, String eventName) {
        Command command = new CommandSupport("createEventAO");
        Map params = command.getParameters();
        params.put("userId", new String[] { userId });
        params.put("EVENTNAME", new String[] { eventName });
        params.put("clientIp", new String[] { "10.1.2.3" });
        params.put("1", new String[] { "T" + userId });
        return command;
    }

    /** facade -> createEventAO -> register -> eventListenerAO -> dispatcher: stored twice, handlers run sync and unsync */
    @Test
    public void facadeCreatesStoresAndHandlesEvent() throws Exception {
        String userId = newUser();
        RecordingEventHandler sync = (RecordingEventHandler) bean("syncHandler");
        RecordingEventHandler unsync = (RecordingEventHandler) bean("unsyncHandler");

        Result result = ((EventFacade) bean("eventFacade")).process(createEventCommand(userId, "login"));
        assertTrue(result.isSuccess());

        Map row = jdbc.queryForMap("SELECT * FROM event WHERE user_id = ?", userId);
        assertEquals("login", row.get("event_name"));
        assertEquals("10.1.2.3", row.get("client_ip"));
        // Properties are stored as text holding key=value pairs, so the test looks for 1=T plus
        // the user id inside it.
        assertTrue(((String) row.get("event_property")).contains("1=T" + userId));
        String id = (String) row.get("id");
        // The same id in the user's shard table shows the event was stored a second time.
        assertEquals(userId, jdbc.queryForObject("SELECT user_id FROM " + shardOf(userId) + " WHERE id = ?",
            String.class, id));

        // Waits up to five seconds for the event; the thread queue is read only after the event is
        // there.
        Event handled = sync.events.poll(5, TimeUnit.SECONDS);
        assertEquals(id, handled.getId());
        assertEquals("T" + userId, handled.getProperty("1"));
        // The sync handler ran on the test's own thread, the unsync one on another.
        assertSame(Thread.currentThread(), sync.threads.poll());
        assertEquals(id, unsync.events.poll(5, TimeUnit.SECONDS).getId());
        assertNotSame(Thread.currentThread(), unsync.threads.poll());
    }

    /** register gives an id and a time, and routes by eventName: "deposit" goes to recordingDispatcher only */
    @Test
    public void registerGivesIdAndRoutesByEventName() throws Exception {
        String userId = newUser();
        RecordingCommandDispatcher recording = (RecordingCommandDispatcher) bean("recordingDispatcher");
        Event event = new Event();
        event.setUserId(userId);
        event.setEventName("deposit");

        // register returns the new id and also writes it and the occurrence time into the passed
        // event.
        String id = ((EventRegister) bean("eventRegister")).register(event);
        assertEquals(id, event.getId());
        assertNotNull(event.getGmtOccur());

        // deposit goes only to the recording dispatcher, which gets an eventListenerAO command
        // carrying the event as XML.
        Command command = recording.commands.poll(5, TimeUnit.SECONDS);
        assertEquals("eventListenerAO", command.getName());
        Event sent = EventUtil.fromXml((String) command.getParameters().get(EventCommandEnum.EVENT));
        assertEquals(id, sent.getId());
        assertEquals(userId, sent.getUserId());
        // No row for this user: the deposit path never reached the storing steps.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM event WHERE user_id = ?", Integer.class, userId)
            .intValue());
    }

    /** StoreEventCommandDispatcher stores the event of a command, then hands the command on */
    @Test
    public void storeEventCommandDispatcherStoresAndHandsOn() throws Exception {
        String userId = newUser();
        RecordingEventHandler sync = (RecordingEventHandler) bean("syncHandler");
        Event event = new Event();
        event.setId("store-" + userId);
        event.setUserId(userId);
        event.setEventName("login");
        event.setGmtOccur(new Date());
        Command command = new CommandSupport("eventHandleAO");
        // The event goes in twice, as XML under EVENT and as the object under "event".
        command.getParameters().put(EventCommandEnum.EVENT, EventUtil.toXml(event));
        command.getParameters().put("event", event);
        command.getParameters().put("handler", "syncHandler");

        assertTrue(((CommandDispatcher) bean("storeEventCommandDispatcher")).execute(command).isSuccess());
        assertEquals(userId, jdbc.queryForObject("SELECT user_id FROM event WHERE id = ?", String.class,
            event.getId()));
        // assertSame: the very object put in the command reaches the handler, not a copy parsed
        // from the XML.
        assertSame(event, sync.events.poll(5, TimeUnit.SECONDS));
    }

    /** input the code checks is refused: unknown event name, empty command, unparsable event, missing event, no index */
    @Test
    public void badInputIsRefused() throws Exception {
        String userId = newUser();
        CommandDispatcher serial = (CommandDispatcher) bean("serialCommandDispatcher");

        // An unknown event name gives a failed result whose default model is the message checked
        // below.
        Result result = serial.execute(createEventCommand(userId, "noSuchEvent"));
        assertFalse(result.isSuccess());
        assertEquals("提供的数据不全，无法制造事件", result.getDefaultModel());

        // A null command is answered with a success result.
        assertTrue(((EventFacade) bean("eventFacade")).process(null).isSuccess());

        Command listen = new CommandSupport("eventListenerAO");
        listen.getParameters().put(EventCommandEnum.EVENT, "<no-event/>");
        assertTrue(serial.execute(listen).isSuccess());
        // Neither the failed create nor the unparsable listen command stored a row, though the
        // listen command still reported success.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM event WHERE user_id = ?", Integer.class, userId)
            .intValue());

        Command handle = new CommandSupport("eventHandleAO");
        handle.getParameters().put("handler", "syncHandler");
        try {
            // A handle command with a handler but no event throws instead of giving a failed
            // result.
            serial.execute(handle);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("handler or event is null!", expected.getMessage());
        }

        Event down = new Event();
        down.setGmtOccur(new Date());
        try {
            ((EventFinder) bean("eventFinder")).getEventChain(down, new EventQuery());
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().endsWith("不走索引！"));
        }
    }
}
