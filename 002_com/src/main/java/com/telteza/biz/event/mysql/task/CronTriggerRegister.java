/*
 * Quartz job that forwards each firing to the cleanup delegate. Spring's QuartzJobBean fills
 * delegate through setDelegate from the job or scheduler context data before executeInternal runs.
 */
package com.telteza.biz.event.mysql.task;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class CronTriggerRegister extends QuartzJobBean {
    private CleanHistroyData delegate;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.scheduling.quartz.QuartzJobBean#executeInternal(org
     * .quartz.JobExecutionContext)
     */
    @Override
    protected void executeInternal(JobExecutionContext jobCtx) throws JobExecutionException {
        delegate.cleanData();

    }

    public void setDelegate(CleanHistroyData delegate) {
        this.delegate = delegate;
    }

}
