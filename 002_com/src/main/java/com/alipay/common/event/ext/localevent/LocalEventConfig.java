/*
 * Holds how many events one recovery task pulls from each local event data source, starting at
 * 1000 and changeable through the setter.
 */
package com.alipay.common.event.ext.localevent;

/**
 * 本地事件存储配置
 * 
 *
 */
public final class LocalEventConfig {

    /**
     * 默认每次任务恢复主动消息补偿消息数量
     */
    private static final int DEFAULT_RECOVER_EVENT_COUNT_PER_TASK = 1000;

    /**
     * 每次任务恢复主动消息补偿消息数量
     */
    private int              recoverEventCountPerTask             = DEFAULT_RECOVER_EVENT_COUNT_PER_TASK;

    /**
     * Only a strictly positive count passes; zero or a negative value set through the setter fails
     * this check.
     */
    public boolean isValid() {
        return recoverEventCountPerTask > 0;
    }

    public void setRecoverEventCountPerTask(int recoverEventCountPerTask) {
        this.recoverEventCountPerTask = recoverEventCountPerTask;
    }

    public int getRecoverEventCountPerTask() {
        return recoverEventCountPerTask;
    }

    @Override
    public String toString() {
        return "LocalEventConfig[recoverEventCountPerTask=" + recoverEventCountPerTask + "]";
    }
}
