/*
 * Counts events over a sliding window made of time buckets. Each addCount either appends a bucket
 * for the current period or increments the newest bucket. size sums the buckets still inside the
 * lifetime and removes expired ones as it goes. Buckets live in a ConcurrentLinkedQueueEx whose
 * tail reference keeps keys strictly increasing.
 */
package com.alipay.common.event.invoker;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 累加后再消逝计数器
 * 
 */
public class ElapsedCount {
    /** 当前队列生命期*/
    private long                              lifetime;
    /** 计数器周期*/
    private long                              timeUnit = 60000;
    /** 计数器队列*/
    protected final ConcurrentLinkedQueueEx<Pair<AtomicInteger>> queue    = //
            new ConcurrentLinkedQueueEx<Pair<AtomicInteger>>();

    /**
     * @param lifetime 计数生命期(以timeUnit为单位)
     */
    public ElapsedCount(long lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * 往队列中添加一个元素
     */
    public void addCount() {
        // The first call finds no tail, and Pair.compareTo treats null as smaller, so the bucket
        // is appended; three calls in bucket 100 leave one entry <100,3>.
        Pair<AtomicInteger> old = queue.addIfGreater(new Pair<AtomicInteger>(getTimestap(),
            new AtomicInteger(1)));
        if (old != null) {
            old.value.incrementAndGet();
        }
    }

    /**
     * 获取当前时间戳(时间戳根据当前设定的周期进行设置)
     */
    protected long getTimestap() {
        // With the default 60000 ms unit the key is the epoch minute, so lifetime is effectively
        // counted in minutes.
        return System.currentTimeMillis() / timeUnit;
    }

    /**
     * 移除已消逝的元素并累计剩余元素的计数.
     */
    protected int elapse() {
        int cnt = 0;
        Iterator<Pair<AtomicInteger>> itr = queue.iterator();
        while (itr.hasNext()) {
            Pair<AtomicInteger> entry = itr.next();
            if (elapsed(entry.key)) {
                itr.remove();
            } else {
                cnt += entry.value.get();
            }
        }
        return cnt;
    }

    /**
     * 判断某元素是否消逝了
     */
    protected boolean elapsed(long key) {
        // The comparison is strictly greater: with lifetime 1440 and current key 1600, a bucket at
        // 160 is kept and one at 159 is removed.
        return getTimestap() - key > lifetime;
    }

    public void clear() {
        queue.clear();
    }

    public int size() {
        return elapse();
    }

    class Pair<E> implements Comparable<Pair<E>> {
        long key;
        E    value;

        public Pair(long key, E value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Uses the sign of the difference instead of casting it to int, so large key gaps cannot
         * overflow into a wrong sign.
         */
        public int compareTo(Pair<E> o) {
            if (o == null) return 1;
            long diff = key - o.key;
            return diff == 0 ? 0 : (diff > 0 ? 1 : -1);
        }

        @Override
        public String toString() {
            return "<" + key + "," + value + ">";
        }

    }

    /**
     * @return the lifetime
     */
    public long getLifetime() {
        return lifetime;
    }

    /**
     * @param lifetime the lifetime to set
     */
    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * @return the timeUnit
     */
    public long getTimeUnit() {
        return timeUnit;
    }

    /**
     * @param timeUnit the timeUnit to set
     */
    public void setTimeUnit(long timeUnit) {
        this.timeUnit = timeUnit;
    }
}
