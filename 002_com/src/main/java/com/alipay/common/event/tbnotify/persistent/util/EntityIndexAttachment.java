/*
 * Pairs a real and a multiplex PersistenceManager in one value object that compares as a pair:
 * equals and hashCode both cover the two fields, and either field may be null. The no-argument
 * constructor leaves both null until the setters fill them.
 */
package com.alipay.common.event.tbnotify.persistent.util;

import com.alipay.common.event.tbnotify.jdbc.manager.PersistenceManager;

public class EntityIndexAttachment {
    private PersistenceManager realPM;

    private PersistenceManager multiplexPM;

    public EntityIndexAttachment() {
    }

    public EntityIndexAttachment(PersistenceManager realPM, PersistenceManager multiplexPM){
        this.realPM = realPM;
        this.multiplexPM = multiplexPM;
    }

    /**
     * Equal only for the same concrete class, since getClass is compared rather than instanceof,
     * and when each field is null on both sides or equal by PersistenceManager.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EntityIndexAttachment other = (EntityIndexAttachment) obj;
        if (multiplexPM == null) {
            if (other.multiplexPM != null)
                return false;
        } else if (!multiplexPM.equals(other.multiplexPM))
            return false;
        if (realPM == null) {
            if (other.realPM != null)
                return false;
        } else if (!realPM.equals(other.realPM))
            return false;
        return true;
    }

    public PersistenceManager getMultiplexPM() {
        return multiplexPM;
    }

    public PersistenceManager getRealPM() {
        return realPM;
    }

    /**
     * Folds the identity hash of multiplexPM, then realPM, with prime 31, a null field adding 0;
     * with both null the result is 31*(31*1+0)+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((multiplexPM == null) ? 0 : System
                        .identityHashCode(multiplexPM));
        result = prime * result
                + ((realPM == null) ? 0 : System.identityHashCode(realPM));
        return result;
    }

    public void setMultiplexPM(PersistenceManager multiplexPM) {
        this.multiplexPM = multiplexPM;
    }

    public void setRealPM(PersistenceManager realPM) {
        this.realPM = realPM;
    }
}
