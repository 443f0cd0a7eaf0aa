/*
 * Names one column of a common log line together with its sort position. Equality and hashing use
 * both fields, which is what lets SortableLogContext key values by slot and match them against the
 * LogConfig list.
 */
package com.alipay.common.tracer.commonlog;

public class LogSlot {
    private String logSlotName;

    private int    slotPosition;

    public LogSlot(String logSlotName, int slotPosition) {
        this.logSlotName = logSlotName;
        this.slotPosition = slotPosition;
    }

    public String getLogSlotName() {
        return logSlotName;
    }

    public void setLogSlotName(String logSlotName) {
        this.logSlotName = logSlotName;
    }

    public int getSlotPosition() {
        return slotPosition;
    }

    public void setSlotPosition(int slotPosition) {
        this.slotPosition = slotPosition;
    }

    /**
     * new LogSlot("a", 1) equals another new LogSlot("a", 1) but not new LogSlot("a", 2). When the
     * positions match and this slot's name is null, the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LogSlot))
            return false;

        LogSlot logSlot = (LogSlot) o;

        if (slotPosition != logSlot.slotPosition)
            return false;
        return logSlotName.equals(logSlot.logSlotName);
    }

    /**
     * Agrees with equals. Changing the name or position of a slot already used as a map key makes
     * later lookups miss its value.
     */
    @Override
    public int hashCode() {
        int result = logSlotName.hashCode();
        result = 31 * result + slotPosition;
        return result;
    }
}
