package com.alipay.common.lang.concurrent;

import java.util.concurrent.Executor;

/**
 * 可暂停和恢复的Executor
 * 
 */
public interface PausableExecutor extends Executor {

	/**
	 * 暂停
	 * 
	 */
	public void pause();

	/**
	 * 恢复
	 * 
	 */
	public void resume();

	/**
	 * 是否已暂停
	 * 
	 * @return
	 */
	public boolean isPaused();

}
