/*
 * Starts a Spring context from the shared uniform-event wiring plus a test file, publishes events,
 * and checks what a RecordingListener bean receives through the in-process broker. Every check
 * looks only at deliveries of one event id, so tests that share the listener are kept apart.
 * Subscribers and a publisher that tests build by hand go into a static list and are closed before
 * the context. The transactional cases drive Spring transaction synchronization by hand to reach
 * commit, rollback and unknown outcomes.
 */
package com.alipay.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.common.event.tbnotify.adapter.UniformEventPublisherAdapter;
import com.alipay.common.event.tbnotify.adapter.UniformEventSubscriberAdapter;
import com.alipay.common.event.tbnotify.client.subscription.Binding;
import com.alipay.common.event.tbnotify.client.subscription.DirectBinding;
import com.alipay.common.event.tbnotify.client.subscription.FanoutBinding;
import com.alipay.common.event.tbnotify.client.subscription.HeaderBinding;
import com.alipay.common.event.tbnotify.client.subscription.PatternBinding;
import com.taobao.hsf.notify.client.SubscriptMsgDetailInfo;
import com.taobao.notify.remotingclient.InProcessBroker;
import com.taobao.notify.remotingclient.NotifyManagerBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Publisher and subscriber of spring/uniform-event.xml on the in-process Notify broker.
 */
public class UniformEventPublishSubscribeTest {

    private static final String                 TOPIC = "TP_UNIFORM_EVENT";
    private static final String                 CODE  = "EC_UNIFORM_EVENT";

    private static ClassPathXmlApplicationContext context;
    private static UniformEventPublisherAdapter   publisher;
    private static RecordingListener              listener;
    /**
     * Clients built inside tests are not beans, so stop() closes them itself before closing the
     * context.
     */
    private static List<NotifyManagerBean>        clients = new ArrayList<NotifyManagerBean>();

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("spring/uniform-event.xml", "uniform-event-test.xml");
        publisher = context.getBean("uniformEventPublisher", UniformEventPublisherAdapter.class);
        listener = context.getBean("uniformEventListener", RecordingListener.class);
    }

    @AfterClass
    public static void stop() {
        for (NotifyManagerBean client : clients) {
            client.close();
        }
        context.close();
    }

    private static UniformEvent event(String code) {
        // Builds an event on TOPIC with the given code; the tests tell events apart by getId().
        return publisher.constructUniformEvent(code, TOPIC);
    }

    @Test
    public void publishedEventReachesSubscriberWithPayloadAndProperties() throws Exception {
        UniformEvent event = event(CODE);
        Map<String, Object> payload = new HashMap<String, Object>();
        // A Long, so equals on the received map holds only if the number keeps its type through
        // transport.
        payload.put("amount", 42L);
        event.setEventPayload(payload);
        event.setProperty("color", "red");

        publisher.publishUniformEvent(event);

        List<UniformEvent> received = listener.await(event.getId(), 1);
        assertEquals(1, received.size());
        UniformEvent got = received.get(0);
        assertEquals(TOPIC, got.getTopic());
        assertEquals(CODE, got.getEventCode());
        assertEquals(payload, got.getEventPayload());
        assertEquals("red", got.getProperty("color"));
        // A count of "1" marks the first attempt; RecordingListener's failure rule reads this same
        // property.
        assertEquals("1", got.getProperty(UniformEvent.PROPS_DELIVERY_COUNT));

        // the message tracer writes a digest line on each side
        assertTrue(digestHas("msg-pub-digest.log", event.getId()));
        assertTrue(digestHas("msg-sub-digest.log", event.getId()));
    }

    private static boolean digestHas(String log, String text) throws Exception {
        // The log directory is the logging.path system property, or else logs under the user's
        // home, plus tracelog/.
        File file = new File(System.getProperty("logging.path", System.getProperty("user.home") + "/logs"),
            "tracelog/" + log);
        // Polls up to 50 times at 100 ms, about 5 s, because the digest line may be written after
        // delivery.
        for (int i = 0; i < 50; i++) {
            if (file.exists() && new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void batchIsDeliveredEventByEventAndChecked() throws Exception {
        // Three events with one code are sent as one batch, but each is delivered and checked on
        // its own.
        List<UniformEvent> batch = Arrays.asList(event(CODE), event(CODE), event(CODE));
        publisher.publishUniformEvent(batch);
        for (UniformEvent event : batch) {
            assertEquals(1, listener.await(event.getId(), 1).size());
        }

        List<UniformEvent> tooMany = new ArrayList<UniformEvent>();
        // Eleven events: a batch of this size must be rejected, while the batch of three above
        // passed.
        for (int i = 0; i < 11; i++) {
            tooMany.add(event(CODE));
        }
        List<UniformEvent> mixedCodes = Arrays.asList(event(CODE), event("EC_OTHER"));
        // Both the oversized batch and the mixed-code batch must throw IllegalLengthException;
        // fail() catches a call that returns normally.
        for (List<UniformEvent> wrong : Arrays.asList(tooMany, mixedCodes)) {
            try {
                publisher.publishUniformEvent(wrong);
                fail();
            } catch (IllegalLengthException expected) {
            }
        }
    }

    @Test
    public void bindingsSelectEventsByKind() throws Exception {
        // Four subscribers on separate group ids, each with its own recorder; the key is an event
        // code, a pattern, a header expression, or nothing for fanout.
        RecordingListener direct = subscribe("S-direct", new DirectBinding(), "EC_BIND_A");
        RecordingListener fanout = subscribe("S-fanout", new FanoutBinding(), null);
        RecordingListener pattern = subscribe("S-pattern", new PatternBinding(), "EC_*_B");
        RecordingListener header = subscribe("S-header", new HeaderBinding(), "color=red");

        UniformEvent a = event("EC_BIND_A");
        a.setProperty("color", "red");
        UniformEvent b = event("EC_BIND_B");
        b.setProperty("color", "blue");
        // a has code EC_BIND_A and color red, b has EC_BIND_B and color blue: fanout must get
        // both, direct only a, pattern EC_*_B only b, and header color=red only a.
        publisher.publishUniformEvent(a);
        publisher.publishUniformEvent(b);

        assertEquals(1, fanout.await(a.getId(), 1).size());
        assertEquals(1, fanout.await(b.getId(), 1).size());
        assertEquals(1, direct.await(a.getId(), 1).size());
        assertEquals(1, pattern.await(b.getId(), 1).size());
        assertEquals(1, header.await(a.getId(), 1).size());
        // The negative checks use none(), a 300 ms wait, and run after the positive awaits have
        // already given delivery time.
        assertEquals(0, direct.none(b.getId()).size());
        assertEquals(0, pattern.none(a.getId()).size());
        assertEquals(0, header.none(b.getId()).size());
    }

    private static RecordingListener subscribe(String group, Binding binding, String key) throws Exception {
        binding.setTopic(TOPIC);
        binding.setSubscriptMsgDetailInfo(new SubscriptMsgDetailInfo());
        // Fanout takes no key, so for it the null key is never set.
        if (binding instanceof DirectBinding) {
            ((DirectBinding) binding).setEventCode(key);
        } else if (binding instanceof PatternBinding) {
            ((PatternBinding) binding).setPattern(key);
        } else if (binding instanceof HeaderBinding) {
            ((HeaderBinding) binding).setExpression(key);
        }
        RecordingListener recorder = new RecordingListener();
        UniformEventSubscriberAdapter subscriber = new UniformEventSubscriberAdapter();
        subscriber.setGroupId(group);
        subscriber.setUniformEventListener(recorder);
        subscriber.setBindingMeta(Collections.singletonList(binding));
        // Called by hand because this adapter is not a bean here; it comes after the setters that
        // configure it.
        subscriber.afterPropertiesSet();
        clients.add(subscriber);
        return recorder;
    }

    @Test
    public void failedDeliveryIsRedelivered() throws Exception {
        UniformEvent event = event(CODE);
        // Under RecordingListener's rule, fail=2 fails deliveries 1 and 2, so the third delivery
        // is the first to succeed.
        event.setProperty("fail", "2"); // throws, then rollback-only, then succeeds

        publisher.publishUniformEvent(event);

        // Waits for three deliveries of the same id; the third must carry delivery count "3".
        List<UniformEvent> received = listener.await(event.getId(), 3);
        assertEquals(3, received.size());
        assertEquals("3", received.get(2).getProperty(UniformEvent.PROPS_DELIVERY_COUNT));
    }

    @Test
    public void transactionalEventIsDeliveredOnCommitOnly() throws Exception {
        TransactionTemplate tx = context.getBean(TransactionTemplate.class);
        // Neither event has the commit property, so here the transaction outcome decides delivery,
        // not the check listener.
        final UniformEvent committed = txEvent(false);
        final UniformEvent rolledBack = txEvent(false);

        tx.execute(status -> {
            publisher.publishUniformEvent(committed);
            return null;
        });
        try {
            // The exception makes TransactionTemplate roll back and is rethrown to the catch
            // below; the event must never arrive.
            tx.execute(status -> {
                publisher.publishUniformEvent(rolledBack);
                throw new IllegalStateException("rollback");
            });
            fail();
        } catch (IllegalStateException expected) {
        }

        assertEquals(1, listener.await(committed.getId(), 1).size());
        assertEquals(0, listener.none(rolledBack.getId()).size());
    }

    @Test
    public void openTransactionIsDecidedByCheckListener() throws Exception {
        // UniformEventMessageCheckListener: calls the bean named by the event
        UniformEvent yes = txEvent(true);
        // no lacks the commit property, so the check listener marks it rollback-only.
        UniformEvent no = txEvent(false);
        publishInOpenTransaction(publisher, yes);
        publishInOpenTransaction(publisher, no);

        // CheckMessageListenerAdapter: calls the publisher's own UniformEventTxSynMessageListener
        UniformEventPublisherAdapter txPublisher = new UniformEventPublisherAdapter();
        txPublisher.setGroupId("P-uniform-event-tx");
        txPublisher.setPublishTopics(new ArrayList<String>(Collections.singletonList(TOPIC)));
        txPublisher.setUniformEventTxSynMessageListener(context.getBean("txSynListener", RecordingListener.class));
        // Configured by hand, then started with afterPropertiesSet followed by init.
        txPublisher.afterPropertiesSet();
        txPublisher.init();
        // Closed in stop() together with the other hand-made clients.
        clients.add(txPublisher);
        UniformEvent viaAdapter = txEvent(true);
        publishInOpenTransaction(txPublisher, viaAdapter);

        // Before the check-back runs, the open-transaction event must not be delivered yet.
        assertEquals(0, listener.none(yes.getId()).size());
        // Triggers the broker's check-back, which asks the transaction check listener whether each
        // pending event commits.
        InProcessBroker.getInstance().checkNow();

        assertEquals(1, listener.await(yes.getId(), 1).size());
        assertEquals(1, listener.await(viaAdapter.getId(), 1).size());
        assertEquals(0, listener.none(no.getId()).size());
    }

    private static UniformEvent txEvent(boolean commitOnCheck) {
        UniformEvent event = event(CODE);
        // Marking the event transactional and naming the txSynListener bean decides which listener
        // the check-back calls; that listener commits only events whose commit property is "true".
        event.setTransactional(true);
        event.setEventTxSynListener("txSynListener");
        if (commitOnCheck) {
            event.setProperty("commit", "true");
        }
        return event;
    }

    /** the transaction ends with an unknown status: the half message stays for the broker's check-back */
    private static void publishInOpenTransaction(UniformEventPublisherAdapter publisher, UniformEvent event) {
        // Makes synchronization active as a running transaction would, so the publish sees a
        // transaction in progress.
        TransactionSynchronizationManager.initSynchronization();
        TransactionSynchronizationManager.setActualTransactionActive(true);
        try {
            publisher.publishUniformEvent(event);
            // Only afterCompletion with STATUS_UNKNOWN is fired, neither commit nor rollback, so
            // the check-back decides what happens to the event.
            for (TransactionSynchronization synchronization : TransactionSynchronizationManager.getSynchronizations()) {
                synchronization.afterCompletion(TransactionSynchronization.STATUS_UNKNOWN);
            }
        } finally {
            // Clearing in the finally is required: initSynchronization throws if synchronization
            // is already active, so leftover state would break the next call.
            TransactionSynchronizationManager.clearSynchronization();
            TransactionSynchronizationManager.setActualTransactionActive(false);
        }
    }
}
