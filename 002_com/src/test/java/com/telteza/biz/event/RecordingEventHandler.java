package com.telteza.biz.event;

import com.telteza.biz.event.domain.Event;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Test handler: keeps the events it gets and the thread they came on. */
public class RecordingEventHandler implements EventHandler {

    public final BlockingQueue<Event>  events  = new LinkedBlockingQueue<Event>();

    public final BlockingQueue<Thread> threads = new LinkedBlockingQueue<Thread>();

    public void onEvent(Event event) {
        // The thread is added before the event, so once an event is visible its thread is already
        // queued.
        threads.add(Thread.currentThread());
        events.add(event);
    }
}
