/* Stand-in for the maker's com.taobao.notify client (Notify message broker): one small in-process broker shared by every client in the JVM.
 * Committed messages are copied once per subscribing group and delivered on a worker thread (preReceive, receiveMessage,
 * postReceive); a delivery that throws or marks rollback-only is redelivered after notify.redelivery.interval ms, at most
 * notify.redelivery.max deliveries, and not after the message's time to live. Half messages wait for commit or rollback (sendOneWay); those older than
 * notify.check.timeout ms are offered every notify.check.interval ms (or on checkNow()) to the publishing group's
 * CheckMessageListener (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import com.taobao.notify.message.Message;
import com.taobao.notify.message.MessageAccessor;
import com.taobao.notify.message.PackagedMessage;
import com.taobao.notify.tools.FlagTranslator;
import com.taobao.notify.utils.UniqId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InProcessBroker {

    static final String                     HOST         = "127.0.0.1";

    private static final Logger             logger       = LoggerFactory.getLogger("com.taobao.notify");

    private static final InProcessBroker    instance     = new InProcessBroker();

    private final List<NotifyManagerBean>   clients      = new CopyOnWriteArrayList<NotifyManagerBean>();

    private final Map<String, HalfMessage>  halfMessages = new ConcurrentHashMap<String, HalfMessage>();

    private final ScheduledExecutorService  worker;

    private volatile boolean                stopped;

    private InProcessBroker() {
        worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "notify-inprocess-broker");
                t.setDaemon(true);
                return t;
            }
        });
        long interval = Long.getLong("notify.check.interval", 1000L);
        worker.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                check(Long.getLong("notify.check.timeout", 10000L));
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    public static InProcessBroker getInstance() {
        return instance;
    }

    /** sends fail while the broker is stopped */
    public void stop() {
        stopped = true;
    }

    public void start() {
        stopped = false;
    }

    /** offers every pending half message to its group's check listener now */
    public void checkNow() {
        check(0);
    }

    void register(NotifyManagerBean client) {
        clients.add(client);
    }

    void unregister(NotifyManagerBean client) {
        clients.remove(client);
    }

    InnerSendResult send(NotifyManagerBean from, Message message, boolean committed) {
        InnerSendResult result = new InnerSendResult(this);
        List<Message> messages = message instanceof PackagedMessage ? ((PackagedMessage) message).getMessageList()
            : Collections.singletonList(message);
        String error = stopped ? "The broker is stopped." : null;
        for (Message m : messages) {
            if (error == null && (from.getPublishTopics() == null || !from.getPublishTopics().contains(m.getTopic()))) {
                error = "The topic [" + m.getTopic() + "] is not published by the group [" + from.getGroupId() + "]";
            }
        }
        if (error != null) {
            logger.warn("Send failed: " + error);
            result.setErrorMessage(error);
            return result;
        }
        long now = System.currentTimeMillis();
        for (Message m : messages) {
            if (m.getMessageId() == null) {
                m.setMessageId(UniqId.getInstance().getUniqIDHash());
            }
            if (m.getGroupId() == null) {
                m.setGroupId(from.getGroupId());
            }
            if (m.getGMTCreate() == 0) {
                MessageAccessor.setGMTCreate(m, now);
            }
            m.setCommitted(committed);
            String id = UniqId.getInstance().bytes2string(m.getMessageId());
            result.add(id, m.getMessageId());
            if (committed) {
                publish(copy(m));
            } else {
                halfMessages.put(id, new HalfMessage(copy(m), now));
            }
        }
        result.setSuccess(true);
        return result;
    }

    /** commit (then deliver) or drop a half message */
    public void sendOneWay(byte[] msgId, byte[] serverData, boolean commit, int timeout) {
        HalfMessage half = halfMessages.remove(UniqId.getInstance().bytes2string(serverData));
        if (half != null && commit) {
            half.message.setCommitted(true);
            publish(half.message);
        }
    }

    private void publish(Message message) {
        Map<String, NotifyManagerBean> targets = new LinkedHashMap<String, NotifyManagerBean>();
        for (NotifyManagerBean client : clients) {
            if (client.isInited() && client.getMessageListener() != null) {
                for (String group : client.matchGroups(message)) {
                    if (!targets.containsKey(group)) {
                        targets.put(group, client);
                    }
                }
            }
        }
        for (Map.Entry<String, NotifyManagerBean> target : targets.entrySet()) {
            worker.schedule(new Delivery(copy(message), target.getKey(), target.getValue().getMessageListener()),
                Math.max(0, message.getPostDelayTime()), TimeUnit.MILLISECONDS);
        }
    }

    private void check(long minAge) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, HalfMessage> entry : new ArrayList<Map.Entry<String, HalfMessage>>(halfMessages.entrySet())) {
            HalfMessage half = entry.getValue();
            if (now - half.time < minAge) {
                continue;
            }
            CheckMessageListener listener = null;
            for (NotifyManagerBean client : clients) {
                if (client.getGroupId() != null && client.getGroupId().equals(half.message.getGroupId())
                    && client.getCheckMessageListener() != null) {
                    listener = client.getCheckMessageListener();
                }
            }
            if (listener == null) {
                continue;
            }
            MessageStatus status = new MessageStatus();
            try {
                listener.receiveCheckMessage(copy(half.message), status);
            } catch (Throwable t) {
                logger.warn("Check-back failed, the half message stays pending: " + entry.getKey(), t);
                continue;
            }
            if (halfMessages.remove(entry.getKey()) != null && !status.isRollbackOnly()) {
                half.message.setCommitted(true);
                publish(half.message);
            }
        }
    }

    private static Message copy(Message message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(message);
            out.close();
            return (Message) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot copy the message " + message, e);
        }
    }

    private static final class HalfMessage {
        final Message message;
        final long    time;

        HalfMessage(Message message, long time) {
            this.message = message;
            this.time = time;
        }
    }

    private final class Delivery implements Runnable {
        private final Message         message;
        private final String          group;
        private final MessageListener listener;

        Delivery(Message message, String group, MessageListener listener) {
            this.message = message;
            this.group = group;
            this.listener = listener;
        }

        public void run() {
            long now = System.currentTimeMillis();
            if (message.getTimeToLive() > 0 && now / 1000 > message.getTimeToLive()) {
                logger.warn("Message expired, dropped: " + message + " group " + group);
                return;
            }
            short count = (short) (message.getDeliverCount() + 1);
            MessageAccessor.setDeliveryCount(message, count);
            MessageAccessor.setGMTLastDelivery(message, now);
            message.setStringProperty("^serverTag$", HOST);
            MessageStatus status = new MessageStatus();
            boolean ok;
            try {
                if (listener instanceof MessageListenerAsync) {
                    ((MessageListenerAsync) listener).preReceive(message, status);
                }
                listener.receiveMessage(message, status);
                ok = !status.isRollbackOnly();
            } catch (Throwable t) {
                logger.warn("Delivery failed: " + message + " group " + group, t);
                ok = false;
            }
            boolean retry = !ok && !FlagTranslator.isSendOnceMessage(message.getFlag())
                            && count < Integer.getInteger("notify.redelivery.max", 5);
            if (listener instanceof MessageListenerAsync) {
                try {
                    ((MessageListenerAsync) listener).postReceive(message, status, retry);
                } catch (Throwable t) {
                    logger.warn("postReceive failed: " + message, t);
                }
            }
            if (retry) {
                worker.schedule(this, Long.getLong("notify.redelivery.interval", 1000L), TimeUnit.MILLISECONDS);
            }
        }
    }
}
