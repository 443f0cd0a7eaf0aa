/*
 * Holds the state for one run of an action chain: the request, the result that actions fill in,
 * the main action, and the time taken when the context object is built. Before an action sets it,
 * getActionResult returns null.
 */
package com.normerix.biz.common.ioc.action;

import com.normerix.biz.common.ioc.request.ActionRequest;
import com.normerix.biz.common.ioc.result.ActionResult;

import java.util.Date;

/**
 * 执行过程中的上下文数据.
 * 
 * @see ActionContext
 */
public class BaseActionContext implements ActionContext {
    /**
     * 开启本交易时间
     */
    private Date now = new Date();

    private Action mainAction;

    private ActionRequest actionRequest;

    private ActionResult actionResult;

    /**
     * Ignores actionName and returns whatever setMainAction stored, or null before that call, so
     * every name entry in a controller list resolves to the main action unless a subclass
     * overrides this.
     */
    public Action getActionByName(String actionName) {
        return mainAction;
    }

    public void setMainAction(Action mainAction) {
        this.mainAction = mainAction;
    }

    public ActionRequest getActionRequest() {
        return actionRequest;
    }

    public void setActionRequest(ActionRequest actionRequest) {
        this.actionRequest = actionRequest;
    }

    public ActionResult getActionResult() {
        return actionResult;
    }

    public void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public Date getNow() {
        return now;
    }
}
