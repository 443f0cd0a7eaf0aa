/* Stand-in for the maker's com.taobao.notify client (Notify message broker): result of a send (written from this repository's callers). */
package com.taobao.notify.remotingclient;

public class SendResult {

    private boolean   success;
    private String    messageId;
    private String    errorMessage;
    private Throwable runtimeException;
    private Object    model;
    private String    acceptMessageHost;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Throwable getRuntimeException() {
        return runtimeException;
    }

    public void setRuntimeException(Throwable runtimeException) {
        this.runtimeException = runtimeException;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public String getAcceptMessageHost() {
        return acceptMessageHost;
    }

    public void setAcceptMessageHost(String acceptMessageHost) {
        this.acceptMessageHost = acceptMessageHost;
    }

    public String toString() {
        return "SendResult[success=" + success + ", messageId=" + messageId + ", error=" + errorMessage + "]";
    }
}
