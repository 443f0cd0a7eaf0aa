/* Stand-in for the maker's com.taobao.notify client (Notify message broker): the client bean of publishers and subscribers, bound to the in-process broker (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import com.taobao.notify.config.SubscriptMsgDetailInfo;
import com.taobao.notify.message.Message;
import com.taobao.notify.message.PackagedMessage;
import com.taobao.notify.remotingservice.brokeraddress.AntVipConfig;
import com.taobao.notify.subscription.Binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyManagerBean {

    protected NotifyManager                                          notifyManager;

    protected List<Binding>                                          bindingList       = new CopyOnWriteArrayList<Binding>();

    private volatile Map<String, Map<String, SubscriptMsgDetailInfo>> subscribeMessages = new HashMap<String, Map<String, SubscriptMsgDetailInfo>>();

    private String                                                   groupId;
    private String                                                   name;
    private String                                                   description;
    private String                                                   appName;
    private AntVipConfig                                             antVipConfig;
    private List<String>                                             publishTopics     = new ArrayList<String>();
    private final Set<String>                                        initedTopics      = new LinkedHashSet<String>();
    private volatile CheckMessageListener                            checkMessageListener;
    private volatile MessageListener                                 messageListener;
    private volatile boolean                                         inited;

    public NotifyManagerBean() {
        this.notifyManager = new NotifyManager(this);
        InProcessBroker.getInstance().register(this);
    }

    /** connects: publish topics, subscriptions and listener become active at the broker */
    public void init() {
        synchronized (initedTopics) {
            initedTopics.addAll(publishTopics);
        }
        inited = true;
    }

    /** disconnects: the broker forgets this client */
    public void close() {
        inited = false;
        InProcessBroker.getInstance().unregister(this);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public AntVipConfig getAntVipConfig() {
        return antVipConfig;
    }

    public void setAntVipConfig(AntVipConfig antVipConfig) {
        this.antVipConfig = antVipConfig;
    }

    public List<String> getPublishTopics() {
        return publishTopics;
    }

    public void setPublishTopics(List<String> publishTopics) {
        this.publishTopics = publishTopics;
    }

    public boolean isPublishTopicInited(String topic) {
        synchronized (initedTopics) {
            return initedTopics.contains(topic);
        }
    }

    public void addPublishTopic(String topic) {
        publishTopics.add(topic);
        if (inited) {
            synchronized (initedTopics) {
                initedTopics.add(topic);
            }
        }
    }

    public void resetPublishTopics(Collection<String> topics) {
        publishTopics = new ArrayList<String>(topics);
        synchronized (initedTopics) {
            initedTopics.clear();
            if (inited) {
                initedTopics.addAll(publishTopics);
            }
        }
    }

    public void setCheckMessageListener(CheckMessageListener checkMessageListener) {
        this.checkMessageListener = checkMessageListener;
    }

    CheckMessageListener getCheckMessageListener() {
        return checkMessageListener;
    }

    /** half message, then the callback; committed unless the callback marks rollback-only or throws */
    public SendResult sendMessage(Message message, SendMessageCallback callback) {
        InnerSendResult inner = notifyManager.sendMessage(message, false);
        SendResult result = new SendResult();
        result.setSuccess(inner.isSuccess());
        result.setErrorMessage(inner.getErrorMessage());
        result.setAcceptMessageHost(inner.getAcceptMessageHost());
        result.setMessageId(inner.getSendResultMessageInfoSize() > 0 ? inner.getMessageId(0) : null);
        if (!inner.isSuccess()) {
            return result;
        }
        MessageStatus status = new MessageStatus();
        try {
            callback.doInTransaction(status);
        } catch (RuntimeException e) {
            status.setRollbackOnly();
            result.setRuntimeException(e);
        }
        List<Message> messages = new ArrayList<Message>();
        if (message instanceof PackagedMessage) {
            messages.addAll(((PackagedMessage) message).getMessageList());
        } else {
            messages.add(message);
        }
        for (int i = 0; i < messages.size(); i++) {
            inner.getRemotingClient().sendOneWay(messages.get(i).getMessageId(), inner.getServerData(i),
                !status.isRollbackOnly(), -1);
        }
        result.setSuccess(!status.isRollbackOnly());
        result.setErrorMessage(status.getReason());
        return result;
    }

    public String getNSServerURL(String topic, String groupId) {
        return "inproc://" + InProcessBroker.HOST + "/" + topic;
    }

    public String getServerTagOfURL(String url) {
        return url == null ? null : InProcessBroker.HOST;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    MessageListener getMessageListener() {
        return messageListener;
    }

    public void setSubscribeMessages(Map<String, Map<String, SubscriptMsgDetailInfo>> subscribeMessages) {
        this.subscribeMessages = new HashMap<String, Map<String, SubscriptMsgDetailInfo>>(subscribeMessages);
    }

    /** replaces the current topic/type subscriptions */
    public void subscribeMessages(Map<String, Map<String, SubscriptMsgDetailInfo>> subscribeMessages) {
        setSubscribeMessages(subscribeMessages);
    }

    public void subscribeMessage(String topic, String messageType, boolean persistence, int waterMark) {
        Map<String, Map<String, SubscriptMsgDetailInfo>> copy = new HashMap<String, Map<String, SubscriptMsgDetailInfo>>(
            subscribeMessages);
        Map<String, SubscriptMsgDetailInfo> types = copy.get(topic) == null ? new HashMap<String, SubscriptMsgDetailInfo>()
            : new HashMap<String, SubscriptMsgDetailInfo>(copy.get(topic));
        SubscriptMsgDetailInfo info = new SubscriptMsgDetailInfo();
        info.setPersistence(persistence);
        info.setWaterMark(waterMark);
        types.put(messageType, info);
        copy.put(topic, types);
        subscribeMessages = copy;
    }

    public void subscribe(Binding binding) {
        if (!bindingList.contains(binding)) {
            bindingList.add(binding);
        }
    }

    /** replaces the current bindings */
    public void subscribe(List<Binding> bindings) {
        if (bindings != bindingList) {
            bindingList.clear();
            bindingList.addAll(bindings);
        }
    }

    public void subscribeAllMessages(Map<String, Map<String, SubscriptMsgDetailInfo>> subscribeMessages,
                                     List<Binding> bindings) {
        subscribeMessages(subscribeMessages);
        subscribe(bindings);
    }

    boolean isInited() {
        return inited;
    }

    /** the groups of this client that subscribe the message: its own group, or a binding's group */
    Set<String> matchGroups(Message message) {
        Set<String> groups = new LinkedHashSet<String>();
        Map<String, SubscriptMsgDetailInfo> types = subscribeMessages.get(message.getTopic());
        if (types != null && types.containsKey(message.getMessageType())) {
            groups.add(groupId);
        }
        for (Binding binding : bindingList) {
            if (binding.matches(message)) {
                groups.add(binding.getGroup() == null || binding.getGroup().length() == 0 ? groupId : binding
                    .getGroup());
            }
        }
        return groups;
    }
}
