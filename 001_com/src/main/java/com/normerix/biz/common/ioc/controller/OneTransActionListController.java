/*
 * Runs up to three configured lists in a fixed order. The pre list runs outside any transaction,
 * the in-transaction list runs inside a single TransactionTemplate call, and the post list runs
 * outside again. A null or empty list is skipped, so transactionTemplate is needed only when the
 * in-transaction list has entries. Any code other than CONTINUE stops the later stages. execute
 * returns nothing, so outcomes must be recorded in the context.
 */
package com.normerix.biz.common.ioc.controller;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.normerix.biz.common.ioc.action.Action;
import com.normerix.biz.common.ioc.action.ActionContext;

import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 将事务内动作链放在一个事务中，与Spring事务相结合保证操作的事务性；事务前、事务后动作在事务外执行.
 */
public class OneTransActionListController extends BaseActionListController {
    private static final Logger logger = LoggerFactory.getLogger(OneTransActionListController.class);

    // useful actions
    private List preTransActions;

    private List inTransActions;

    private List postTransActions;

    // 事务模版
    protected TransactionTemplate transactionTemplate;

    public void execute(final ActionContext context) {
        try {
            int retCode = Action.CONTINUE;

            // 事务外动作，如有则调用
            if (preTransActions != null && !preTransActions.isEmpty()) {
                // 执行事务前动作
                retCode = executeActionList(context, preTransActions);
            }

            // 影响事务，非正常流程则直接返回
            if (retCode != Action.CONTINUE) {
                // An abort code from the pre stage returns before any transaction is opened.
                return;
            }

            // 事务动作，如有则调用
            if (inTransActions != null && !inTransActions.isEmpty()) {
                // 事务方法处理
                Integer actionCodeObject = (Integer) transactionTemplate.execute(new TransactionCallback() {
                    public Object doInTransaction(TransactionStatus tstatus) {
                        int inTransActionCode = executeActionList(context, inTransActions);

                        // Only ABORT_AND_ROLLBACK rolls back. ABORT_AND_COMMIT lets the template
                        // commit but still skips the post stage below.
                        if (inTransActionCode == Action.ABORT_AND_ROLLBACK) {
                            tstatus.setRollbackOnly();
                        }

                        // 判断异常回滚，如果rollback非异常回滚且错误代码不为Action为ABORT_AND_ROLLBACK，
                        // 抛IllegalStateException警告
                        if (tstatus.isRollbackOnly() && inTransActionCode != Action.ABORT_AND_ROLLBACK) {
                            // Rollback-only set during the actions without ABORT_AND_ROLLBACK is
                            // treated as inconsistent. The exception rolls back the transaction
                            // and leaves execute through the catch below.
                            throw new IllegalStateException(
                                    "Transaction rollback without explicitly "
                                            + "set Action return code to ABORT_AND_ROLLBACK.");
                        }

                        return new Integer(inTransActionCode);
                    }
                });

                // 获取返回码
                retCode = actionCodeObject.intValue();
            }

            // 影响事务，非正常流程则直接返回
            if (retCode != Action.CONTINUE) {
                // Both abort codes skip the post stage. With ABORT_AND_COMMIT the in-transaction
                // work has already committed at this point.
                return;
            }

            // 事务后动作，如有则调用
            if (postTransActions != null && !postTransActions.isEmpty()) {
                // 执行事务后动作
                retCode = executeActionList(context, postTransActions);
            }
        } catch (RuntimeException e) {
            // The context is logged only at debug level, then the original exception is rethrown.
            if (logger.isDebugEnabled()) {
                logger.debug("A runtime exception happened when executing "
                        + "action list, dump data before popup the exception.");
                logger.debug("Current action context is " + context);
            }

            throw e;
        }
    }

    public void setInTransActions(List inTransActions) {
        this.inTransActions = inTransActions;
    }

    public void setPostTransActions(List postTransActions) {
        this.postTransActions = postTransActions;
    }

    public void setPreTransActions(List preTransActions) {
        this.preTransActions = preTransActions;
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }
}
