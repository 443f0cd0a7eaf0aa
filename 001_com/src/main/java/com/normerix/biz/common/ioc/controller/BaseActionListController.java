/*
 * Runs an ordered list of actions against one context and returns the first code other than
 * CONTINUE. Subclasses use that code to decide the transaction outcome and whether later lists
 * run.
 */
package com.normerix.biz.common.ioc.controller;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.normerix.biz.common.ioc.action.Action;
import com.normerix.biz.common.ioc.action.ActionContext;

import java.util.Iterator;
import java.util.List;

/**
 * 控制器基础类，提供调用动作链的基础方法.
 */
public abstract class BaseActionListController implements Controller {

    private static final Logger logger = LoggerFactory.getLogger(BaseActionListController.class);

    /**
     * Entries may be Action objects or names looked up through the context. A name that resolves
     * to null is logged and skipped, and any other entry type fails the cast. An empty list
     * returns CONTINUE.
     */
    protected int executeActionList(ActionContext context, List actions) {
        // 处理动作集
        Iterator i = actions.iterator();

        while (i.hasNext()) {
            Object temp = i.next();
            Action action = null;

            if (temp instanceof String) {
                // 取得对应的action
                String actionName = (String) temp;

                if (logger.isDebugEnabled()) {
                    logger.debug("处理动作名称: " + actionName);
                }

                action = context.getActionByName(actionName);

                if (action == null) {
                    logger.warn("Can't lookup action by name: " + actionName);
                    continue;
                }
            } else {
                action = (Action) temp;
            }

            int retCode = action.execute(context);

            // Stops at the first non-CONTINUE code. For example, if the second of three actions
            // returns ABORT_AND_ROLLBACK, the third never runs.
            if (retCode != Action.CONTINUE) {
                return retCode;
            }
        }

        return Action.CONTINUE;
    }
}
