/*
 * Stores the incoming command, then runs the subclass's no-argument execute.
 */
package com.normerix.biz.common.ao;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.biz.command.result.Result;

/**
 * AO基类：命令分发器把命令交给AO后执行，AO保存命令，所以AO必须是prototype的bean
 */
public abstract class BaseAO implements CommandDispatcher {

    private Command command;

    public Result execute(Command command) {
        // The command is stored first so getCommand works inside execute(); sharing one instance
        // across threads would mix commands.
        this.command = command;
        return execute();
    }

    public Command getCommand() {
        return command;
    }

    public abstract Result execute();
}
