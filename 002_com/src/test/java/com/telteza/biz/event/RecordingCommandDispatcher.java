/*
 * Records each command passed to execute in a public queue for tests to read, and returns a
 * successful result for each without running it.
 */
package com.telteza.biz.event;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.biz.command.result.Result;
import com.alibaba.biz.command.result.ResultSupport;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Test dispatcher: keeps the commands routed to it. */
public class RecordingCommandDispatcher implements CommandDispatcher {

    /**
     * Unbounded and thread-safe, so add never blocks or fails for capacity.
     */
    public final BlockingQueue<Command> commands = new LinkedBlockingQueue<Command>();

    public Result execute(Command command) {
        commands.add(command);
        return new ResultSupport(true);
    }
}
