package com.telteza.biz.event.facade;

import com.alibaba.biz.command.Command;
import com.alibaba.biz.command.result.Result;

/**
 * 事件组件
 *
 */
public interface EventFacade {

	/**
	 * 处理收到的事件
	 * @param command 具体事件
	 * @return 处理结果
	 */
	public Result process(Command command);
}
