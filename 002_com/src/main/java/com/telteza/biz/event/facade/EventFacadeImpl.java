/*
 * Receives a command, hands it to the injected command dispatcher, and always answers with a
 * success result. A null command or an exception during dispatch only produces an error log entry,
 * so callers cannot tell a failure from a success.
 */
package com.telteza.biz.event.facade;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.dispatcher.CommandDispatcher;
import com.alibaba.biz.command.result.Result;
import com.alibaba.biz.command.result.ResultCode;
import com.alibaba.biz.command.result.ResultSupport;
import com.alipay.common.event.logger.MsgClientLoggerFactory;

/**
 * @see com.telteza.biz.event.facade.EventFacade
 * 
 */
public class EventFacadeImpl implements EventFacade {

	/**
	 * Must be set through the setter before process is called, since onEvent calls it without a
	 * null check.
	 */
	private CommandDispatcher messageDispatcher;
    
	public Result process(Command command) {
		if (command != null) {				
			onEvent(command);
		} else { // 事件为空，不做任何处理
			MsgClientLoggerFactory.getRootLogger().error("Command中的Event为空！");
		}
        return getDefaultResult(ResultCode.SUCCESS);
	}

	/**
	 * The success flag mirrors the code: it is true only for ResultCode.SUCCESS.
	 */
	protected Result getDefaultResult(ResultCode resultCode) {
        Result result = new ResultSupport();
        result.setResultCode(resultCode);
        result.setSuccess(resultCode == ResultCode.SUCCESS);
		return result;
	}
	
	// 交给命令分发器执行，出错只记录日志
	public void onEvent(Command command) {
		try {
			messageDispatcher.execute(command);
			if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled())
				MsgClientLoggerFactory.getRootLogger().info("执行Command:" + command.getName() + "成功");
		} catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("执行Command:" + command.getName() + "出错", e);
		}
	}

	public void setMessageDispatcher(CommandDispatcher messageDispatcher) {
		this.messageDispatcher = messageDispatcher;
	}

}
