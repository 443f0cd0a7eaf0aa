/*
 * Splits one configured flat list into segments at startTrans and endTrans markers, and flags each
 * segment as in a transaction or not. execute then walks the segments in order. Each flagged
 * segment runs in its own TransactionTemplate call, and unflagged ones run directly. The run stops
 * after the first segment that returns a code other than CONTINUE. setActionList must be called
 * before execute. transactionTemplate is only used if at least one segment is flagged.
 */
package com.normerix.biz.common.ioc.controller;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.normerix.biz.common.ioc.action.Action;
import com.normerix.biz.common.ioc.action.ActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 支持多事务的ActionList执行控制器，这个类通过配置的方式来确定动作链对应事务。
 * 例如：以下配置将把DO_BEFORE action放在事务外执行，DO_INNER_ACTION1和
 * DO_INNER_ACTION2放在一个事务中，DO_AFTER放在单独的事务中。这里当然可以不
 * 配置最后的END_TRANS，未结束的事务段同样会放在事务中执行；而完全不配置事务标识时，
 * 整个Action链都在事务外执行。
 * <pre>
 *      &lt;property name="actionList"&gt;
 *             &lt;list&gt;
 *                 &lt;bean class="java.lang.String"&gt;
 *               &lt;constructor-arg index="0" value="DO_BEFORE"/&gt;
 *             &lt;/bean&gt;
 *             &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="startTrans"/&gt;
 *             &lt;/bean&gt;
 *                 &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="DO_INNER_ACTION1"/&gt;
 *             &lt;/bean&gt;
 *                 &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="DO_INNER_ACTION2"/&gt;
 *             &lt;/bean&gt;
 *             &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="endTrans"/&gt;
 *             &lt;/bean&gt;
 *                 &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="startTrans"/&gt;
 *             &lt;/bean&gt;
 *                 &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="DO_AFTER"/&gt;
 *             &lt;/bean&gt;
 *                 &lt;bean class="java.lang.String"&gt;
 *                 &lt;constructor-arg index="0" value="endTrans"/&gt;
 *             &lt;/bean&gt;
 *             &lt;/list&gt;
 *         &lt;/property&gt;
 * </pre>
 * 
 */
public class MultiTransActionListController extends BaseActionListController {
    private static final Logger logger = LoggerFactory.getLogger(MultiTransActionListController.class);

    /**
     * Markers are matched by exact string equality inside setActionList and are never placed in a
     * segment, so they never reach action lookup.
     */
    public static final String START_TRANS = "startTrans";

    public static final String END_TRANS = "endTrans";

    // 事务模版
    protected TransactionTemplate transactionTemplate;

    /**
     * Segments in configured order, each an ActionList that carries its own transaction flag;
     * rebuilt on every setActionList call.
     */
    private List actionLists;

    public void execute(final ActionContext context) {
        try {
            // Action执行返回码
            int actionCode = Action.CONTINUE;

            // 按顺序处理，直到程序返回码非Action.CONTINUE
            for (Iterator i = actionLists.iterator(); i.hasNext() && actionCode == Action.CONTINUE;) {
                // The loop condition checks the last code before taking the next segment, so any
                // abort code ends the whole run. With ABORT_AND_COMMIT, segments that already ran
                // stay committed.
                final ActionList actionList = (ActionList) i.next();

                if (actionList.isInTrans()) {
                    // 事务方法处理
                    Integer actionCodeObject = (Integer) transactionTemplate.execute(new TransactionCallback() {
                        public Object doInTransaction(TransactionStatus tstatus) {
                            int inTransActionCode = executeActionList(context, actionList);

                            // Marking rollback-only makes the template roll this segment back
                            // instead of committing it. ABORT_AND_COMMIT and CONTINUE leave it to
                            // commit.
                            if (inTransActionCode == Action.ABORT_AND_ROLLBACK) {
                                tstatus.setRollbackOnly();
                            }

                            // 判断异常回滚，如果rollback非异常回滚且错误代码不为Action为ABORT_AND_ROLLBACK，
                            // 抛IllegalStateException警告
                            if (tstatus.isRollbackOnly() && inTransActionCode != Action.ABORT_AND_ROLLBACK) {
                                // If the status became rollback-only during the actions without
                                // the code being ABORT_AND_ROLLBACK, the outcome is inconsistent.
                                // Throwing a RuntimeException out of the callback makes the
                                // template roll back and rethrow to the caller.
                                throw new IllegalStateException(
                                        "Transaction rollback without explicitly "
                                                + "set Action return code to ABORT_AND_ROLLBACK.");
                            }

                            // Boxed because the callback must return an Object; unboxed again once
                            // the template returns.
                            return new Integer(inTransActionCode);
                        }
                    });

                    // 获取返回码
                    actionCode = actionCodeObject.intValue();
                } else {
                    // 非事务方法处理
                    actionCode = executeActionList(context, actionList);
                }
            }
        } catch (RuntimeException e) {
            // The context is dumped only at debug level, then the same exception is rethrown
            // unchanged, so callers still see the original failure.
            if (logger.isDebugEnabled()) {
                logger.debug("A runtime exception happened when executing "
                        + "action list, dump data before popup the exception.");
                logger.debug("Current context is " + context);
            }

            throw e;
        }
    }

    /**
     * Scans entries with one current segment. startTrans stores the current segment if it is not
     * empty, then flags the current one. endTrans stores the current segment only if it is
     * flagged. Any other value is appended to the current segment. Example: [A, startTrans, B, C,
     * endTrans, startTrans, D] gives [A] unflagged, [B, C] flagged, then [D] flagged, which is
     * added after the loop.
     */
    public void setActionList(List rawActionList) {
        actionLists = new ArrayList();

        // An endTrans with no open startTrans is ignored. startTrans directly followed by endTrans
        // stores an empty flagged segment, which runs an empty transaction returning CONTINUE.
        ActionList actionList = new ActionList();

        for (Iterator i = rawActionList.iterator(); i.hasNext();) {
            Object value = i.next();

            // 分解actionList
            if (value instanceof String && StringUtil.equals(START_TRANS, (String) value)) {
                // 开始事务判断
                if (!actionList.isEmpty()) {
                    // 保存当前action
                    actionLists.add(actionList);
                    // A second startTrans inside a non-empty flagged segment also lands here. It
                    // closes that segment and opens a new flagged one, so each runs in its own
                    // transaction.
                    actionList = new ActionList();
                }

                // 设置事务
                actionList.setInTrans(true);
            } else if (value instanceof String && StringUtil.equals(END_TRANS, (String) value)) {
                // 结束事务判断
                if (actionList.isInTrans()) {
                    // 保存事务并承载后续事务数据
                    actionLists.add(actionList);
                    // A fresh segment starts unflagged, so entries after endTrans run outside any
                    // transaction until the next startTrans.
                    actionList = new ActionList();
                }
            } else {
                // 加入当前actionList
                actionList.add(value);
            }
        }

        // 非空最后动作集则添加之
        if (!actionList.isEmpty()) {
            // A trailing segment is kept flagged or unflagged as it stands, so a missing final
            // endTrans still runs those actions in a transaction. An empty trailing segment is
            // dropped.
            actionLists.add(actionList);
        }
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    /**
     * A raw list of action entries, Action objects or names, plus the transaction flag read by
     * execute.
     */
    protected class ActionList extends ArrayList {
        private static final long serialVersionUID = 3832622872178014006L;

        /**
         * Segments start unflagged; only a startTrans marker sets this flag.
         */
        protected boolean inTrans = false;

        public boolean isInTrans() {
            return inTrans;
        }

        public void setInTrans(boolean inTrans) {
            this.inTrans = inTrans;
        }
    }
}
