/*
 * Represents one open common log as a span: the LogConfig, the slot values set so far, a start
 * time and an elapsed time. It answers trace id, rpc id and app name from a backup
 * AbstractLogContext. CommonLogger.startLog creates it and addLogSlot fills it. endLog sets the
 * backup and times before the encoder reads getSortedSlotValues and the delegated ids. The clone,
 * stat-key, success and default-context operations always throw UnsupportedOperationException.
 */
package com.alipay.common.tracer.commonlog;

import com.alipay.common.tracer.context.AbstractLogContext;
import com.alipay.common.tracer.core.reporter.stat.model.StatKey;
import com.alipay.common.tracer.util.TracerStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SortableLogContext extends AbstractLogContext {

    private LogConfig                 logConfig;

    /**
     * ConcurrentHashMap rejects null values, so addLogSlot with a null value for a configured slot
     * throws NullPointerException.
     */
    private Map<LogSlot, String>      currentLogSlots           = new ConcurrentHashMap<LogSlot, String>();

    /**
     * Stays null until CommonLogger.endLog sets it, and the id and app getters dereference it, so
     * calling them earlier throws NullPointerException.
     */
    private AbstractLogContext        backupAbstractLogContext;

    /**
     * Kept in this class because the overriding setStartTime stores here and does not call the
     * parent's setter.
     */
    private long                      startTime;

    private long                      timeElapse;

    public SortableLogContext(LogConfig logConfig) {
        // Uses the thread's current AbstractLogContext when there is one; otherwise a fresh span
        // is started through CommonLogger.generateSofaTracerSpan.
        super(AbstractLogContext.get() != null ? AbstractLogContext.get() : CommonLogger.generateSofaTracerSpan(logConfig));
        this.logConfig = logConfig;
    }

    /**
     * Stores only slots present in the config, matched by name and position; any other slot is
     * ignored. A later value for the same slot replaces the earlier one.
     */
    public void addLogSlot(LogSlot logSlot, String value) {
        if (logConfig.getSortedLogSlots().contains(logSlot)) {
            currentLogSlots.put(logSlot, value);
        }
    }

    /**
     * Produces one entry per configured slot in sorted order, with "" wherever isNotBlank is
     * false, so column positions stay fixed. For slots a at 1 and b at 2 with only b set to "x",
     * the result is ["", "x"].
     */
    public List<String> getSortedSlotValues() {
        List<String> result = new ArrayList<String>();

        for (LogSlot logSlot : logConfig.getSortedLogSlots()) {
            String value = currentLogSlots.get(logSlot);
            if (TracerStringUtils.isNotBlank(value)) {
                result.add(value);
            } else {
                result.add("");
            }
        }

        return result;
    }

    /**
     * Unsupported for this type, like the three overrides below; every call throws.
     */
    protected AbstractLogContext getDefaultLogContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractLogContext cloneInstance() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StatKey getStatKey() {
        //not need stat report, we are just log trace data when invoking end-method
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSuccess() {
        throw new UnsupportedOperationException();
    }

    public String getLogName() {
        return logConfig.getLogName();
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Elapsed is the current time minus the stored start. If setStartTime was never called, start
     * is 0 and the result is the whole current epoch millisecond count.
     */
    public void setTimeElapse() {
        timeElapse = System.currentTimeMillis() - startTime;
    }

    public long getTimeElapse() {
        return timeElapse;
    }

    public AbstractLogContext getBackupAbstractLogContext() {
        return backupAbstractLogContext;
    }

    public void setBackupAbstractLogContext(AbstractLogContext backupAbstractLogContext) {
        this.backupAbstractLogContext = backupAbstractLogContext;
    }

    /**
     * This and the next two getters read the context stored by setBackupAbstractLogContext, so
     * they work only after endLog has set it.
     */
    @Override
    public String getTraceId() {
        return backupAbstractLogContext.getTraceId();
    }

    @Override
    public String getRpcId() {
        return backupAbstractLogContext.getRpcId();
    }

    @Override
    public String getCurrentApp() {
        return backupAbstractLogContext.getCurrentApp();
    }
}
