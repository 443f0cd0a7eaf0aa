package com.alipay.common.lang.concurrent.queue;

import java.util.List;
import java.util.Queue;

/**
 * 支持多通道的队列, 用于多线程分摊压力, 提高吞吐量
 * 
 */
public interface MultiChannelQueue<E> extends Queue<E> {

	/**
	 * 获得通道数
	 * 
	 * @return
	 */
	public int getChannelSize();

	/**
	 * 获得队列容量
	 * 
	 * @return
	 */
	public int getCapacity();

	/**
	 * 获得工作队列
	 * 
	 * @return
	 */
	public List<? extends Queue<E>> getWorkQueues();

	/**
	 * 获得安排器
	 * 
	 * @return
	 */
	public Arranger<E> getArranger();

	/**
	 * 获得同类型的新实例
	 * 
	 * @param capacity 队列容量
	 * @return
	 */
	public <T extends Queue<E>> T newQueue(int capacity);

	/**
	 * 安排器, 用于安排输入输出
	 * 
	 */
	public interface Arranger<E> {

		/**
		 * This binds the arranger to the queue that its returned indexes point into. The weighted
		 * arrangers read work-queue sizes through it, so it must be set before arrange or select.
		 */
		public void setQueue(MultiChannelQueue<E> queue);

		/**
		 * 得到对象应安排的Queue的索引
		 * 
		 * @param e 对象
		 * @return 放入的队列的索引或-1(若不存在该队列)
		 */
		public int arrange(E e);

		/**
		 * 根据某种规则选择一个队列
		 * 
		 * @return 选择的队列的索引或-1(若不存在该队列)
		 */
		public int select();

	}

}
