/* Stand-in for the maker's com.taobao.notify client (Notify message broker): broker answer to a send: one id and server token per (sub)message (written from this repository's callers). */
package com.taobao.notify.remotingclient;

import java.util.ArrayList;
import java.util.List;

public class InnerSendResult {

    private boolean            success;
    private String             errorMessage;
    private final List<String> messageIds = new ArrayList<String>();
    private final List<byte[]> serverData = new ArrayList<byte[]>();
    private InProcessBroker    remotingClient;

    InnerSendResult(InProcessBroker broker) {
        this.remotingClient = broker;
    }

    void add(String messageId, byte[] data) {
        messageIds.add(messageId);
        serverData.add(data);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getSendResultMessageInfoSize() {
        return messageIds.size();
    }

    public String getMessageId(int i) {
        return messageIds.get(i);
    }

    public byte[] getServerData(int i) {
        return serverData.get(i);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** the in-process broker hands back no model */
    public Object getModel() {
        return null;
    }

    public String getAcceptMessageHost() {
        return InProcessBroker.HOST;
    }

    public InProcessBroker getRemotingClient() {
        return remotingClient;
    }
}
