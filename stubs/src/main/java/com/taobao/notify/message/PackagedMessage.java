/* Stand-in for the maker's com.taobao.notify client (Notify message broker): a batch of messages sent at once; topic and type default to the first one's (written from this repository's callers). */
package com.taobao.notify.message;

import java.util.ArrayList;
import java.util.List;

public class PackagedMessage extends Message {

    private static final long serialVersionUID = 1L;

    private final List<Message> messageList = new ArrayList<Message>();

    public PackagedMessage() {
        super(MessageClassType.BytesMessage);
    }

    public void addMessage(Message message) {
        messageList.add(message);
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public String getTopic() {
        return super.getTopic() != null || messageList.isEmpty() ? super.getTopic() : messageList.get(0).getTopic();
    }

    public String getMessageType() {
        return super.getMessageType() != null || messageList.isEmpty() ? super.getMessageType()
            : messageList.get(0).getMessageType();
    }
}
