package com.normerix.biz.common.ioc;

import com.normerix.biz.common.ioc.request.ActionRequest;

/** Request of the IoC test; with no action name the mapper derives "transferAction" from the class name. */
public class TransferRequest implements ActionRequest {
    private static final long serialVersionUID = 1L;

    private final String      action;
    /** "ok", "throw" or "abort": what the gate action does */
    private final String      mode;

    public TransferRequest(String action, String mode) {
        this.action = action;
        this.mode = mode;
    }

    public String getAction() {
        return action;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Fixed operator id and client IP; every request of these tests reports the same caller.
     */
    public String getOperatorId() {
        return "777777";
    }

    public String getRemoteIP() {
        return "127.0.0.1";
    }
}
