/* Stand-in for the maker's Spring command dispatchers (serial, parallel, message): runs the bean named by the
 * command (a CommandDispatcher, e.g. an AO) in the caller's thread, or on the given executor (written from this
 * repository's callers and wiring). */
package com.alibaba.biz.command.dispatcher;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.result.Result;
import com.alibaba.biz.command.result.ResultSupport;

import java.util.concurrent.Executor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class BeanFactoryCommandDispatcher implements CommandDispatcher, BeanFactoryAware {

    private BeanFactory beanFactory;

    /** set: parallel mode, the command runs on the executor and execute answers at once */
    private Executor    executor;

    public Result execute(final Command command) {
        if (executor == null) {
            return dispatch(command);
        }
        executor.execute(new Runnable() {
            public void run() {
                dispatch(command);
            }
        });
        return new ResultSupport(true);
    }

    protected Result dispatch(Command command) {
        CommandDispatcher target = (CommandDispatcher) beanFactory.getBean(command.getName(),
            CommandDispatcher.class);
        return target.execute(command);
    }

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
