/* Stand-in for the maker's com.alibaba.biz.command.dispatcher.CommandDispatcher: executes a command and answers a Result (written from this repository's callers). */
package com.alibaba.biz.command.dispatcher;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.result.Result;

public interface CommandDispatcher {

    Result execute(Command command);
}
