/*
 * Weights a channel by the length of its work queue divided by the count held in its
 * AtomicInteger, so more queued items per unit of that count means a larger weight.
 */
package com.alipay.common.lang.concurrent.queue;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 根据管道中队列容量进行加权平均的Arranger
 * 
 */
public class QueueSizeWeightedArranger<E> extends WeightedArranger<E> {

    /**
     * @see com.alipay.common.lang.concurrent.queue.WeightedArranger#calcWeight(java.util.concurrent.atomic.AtomicInteger,
     *      int)
     */
    @Override
    protected double calcWeight(AtomicInteger weight, int channel) {
        double workingThread = weight.doubleValue();
        // A zero count becomes a tiny divisor, giving an idle channel a huge finite weight.
        if (workingThread == 0) {
            workingThread = 1e-123D;
        }
        int queueSize = queue.getWorkQueues().get(channel).size();
        return queueSize / workingThread;
    }

}
