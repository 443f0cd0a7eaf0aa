/*
 * Holds a log name and the list of slots that define the columns of each line, and keeps that list
 * sorted by slot position as slots are added.
 */
package com.alipay.common.tracer.commonlog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogConfig {

    private String       logName;

    private List<LogSlot> logSlots = new ArrayList<LogSlot>();

    /**
     * Re-sorts the whole list on every add, ascending by position: adding positions 3, 1, 2 yields
     * 1, 2, 3. Collections.sort is stable, so slots with equal positions keep their insertion
     * order. Duplicates are not rejected, and a duplicate slot makes its value appear twice in
     * each line.
     */
    public void addLogSlot(LogSlot logSlot) {
        logSlots.add(logSlot);
        Collections.sort(logSlots, new Comparator<LogSlot>() {
            @Override
            public int compare(LogSlot o1, LogSlot o2) {
                return o1.getSlotPosition() - o2.getSlotPosition();
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the sort.
     */
    public List<LogSlot> getSortedLogSlots() {
        return logSlots;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }
}
