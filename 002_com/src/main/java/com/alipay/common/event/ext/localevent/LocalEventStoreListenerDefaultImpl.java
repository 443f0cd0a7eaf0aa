/*
 * Reacts to a local event recovery trigger message by starting a background thread that runs
 * RecoverTask with the publisher held by the parent listener. The message itself is used only to
 * log its id.
 */
package com.alipay.common.event.ext.localevent;

import com.alipay.common.event.UniformEvent;
import com.alipay.common.event.UniformEventContext;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.adapter.LocalEventStoreListener;
import com.alipay.common.event.tbnotify.adapter.RecoverTask;

public class LocalEventStoreListenerDefaultImpl extends LocalEventStoreListener {

    /** 定时任务执行线程名 */
    private static final String LOCAL_EVENT_RECOVER_TASK_THREAD_NAME = "localEventRecoverTaskThread";

    @Override
    public void onUniformEvent(UniformEvent message, UniformEventContext uContext) throws Exception {
        
        if (MsgClientLoggerFactory.getLocalEventLogger().isInfoEnabled()) {
            MsgClientLoggerFactory.getLocalEventLogger().info(
                "Receive a local event recovery task message. eventId [{}]", message.getId());
        }

        // A new thread per message means this call returns without waiting for recovery, and
        // overlapping messages run recoveries at the same time under the same thread name.
        Thread localEventRecoverTaskThread = new Thread(new RecoverTask(getUniformEventPublisher()), LOCAL_EVENT_RECOVER_TASK_THREAD_NAME);
        localEventRecoverTaskThread.start();
    }
}
