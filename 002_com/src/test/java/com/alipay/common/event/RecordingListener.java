package com.alipay.common.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Test listener: records what it receives. An event with property "fail"=n fails its first n deliveries (the first by
 * throwing, the next ones by rollback-only); as a transaction check listener it commits events with property "commit".
 */
public class RecordingListener implements UniformEventMessageListener, UniformEventTxSynMessageListener {

    private final List<UniformEvent> received = new ArrayList<UniformEvent>();

    public void onUniformEvent(UniformEvent event, UniformEventContext uContext) throws Exception {
        // The same lock guards the reads in await(). notifyAll wakes the waiters so they recount.
        synchronized (received) {
            received.add(event);
            received.notifyAll();
        }
        String fail = event.getProperty("fail");
        // The delivery-count property must be present. Integer.parseInt throws
        // NumberFormatException on null.
        int delivery = Integer.parseInt(event.getProperty(UniformEvent.PROPS_DELIVERY_COUNT));
        // With fail=2, delivery 1 throws, delivery 2 sets rollback-only, and delivery 3 goes
        // through.
        if (fail != null && delivery <= Integer.parseInt(fail)) {
            if (delivery == 1) {
                throw new IllegalStateException("failure of delivery " + delivery);
            }
            uContext.setRollbackOnly();
        }
    }

    public void onUniformEventTxSynchronized(UniformEvent event, UniformEventContext uContext) {
        // Any value other than exactly "true", including a missing property, rolls back.
        if (!"true".equals(event.getProperty("commit"))) {
            uContext.setRollbackOnly();
        }
    }

    /** the deliveries of the event so far, waiting up to 5 s for at least n of them */
    public List<UniformEvent> await(String eventId, int n) throws InterruptedException {
        return await(eventId, n, 5000);
    }

    /** the deliveries of the event after a short wait: for events that must not come */
    public List<UniformEvent> none(String eventId) throws InterruptedException {
        // Integer.MAX_VALUE is never reached, so this always waits the full 300 ms and returns
        // what arrived.
        return await(eventId, Integer.MAX_VALUE, 300);
    }

    private List<UniformEvent> await(String eventId, int n, long millis) throws InterruptedException {
        // The deadline is fixed once, so extra wake-ups do not extend the total wait.
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (true) {
                List<UniformEvent> found = new ArrayList<UniformEvent>();
                for (UniformEvent event : received) {
                    if (event.getId().equals(eventId)) {
                        found.add(event);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (found.size() >= n || left <= 0) {
                    return found;
                }
                // left is above 0 here. wait(0) would wait with no time limit.
                received.wait(left);
            }
        }
    }
}
