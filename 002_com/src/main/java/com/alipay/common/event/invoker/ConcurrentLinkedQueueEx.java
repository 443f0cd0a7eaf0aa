package com.alipay.common.event.invoker;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>只在元素大于尾指针mark时才加入队尾的ConcurrentLinkedQueue<div>
 * 根据元素的compareTo函数决定是否添加，排序的过程依赖于tail mark的设置
 * </div>
 * 
 */
/* package */class ConcurrentLinkedQueueEx<E extends Comparable<E>> extends ConcurrentLinkedQueue<E> {
    private static final long serialVersionUID = -8640218981550785766L;
    /** 添加的尾指针mark for tail refer*/
    final AtomicReference<E> tail = new AtomicReference<E>();

    /**
     * 当前元素{@link Comparable#compareTo(Object)}大于当前尾指针，则加入队尾
     * 
     * @param e new member
     * @return null if element added as tail, elsewise, return the current tail.
     */
    public E addIfGreater(E e) {
        // Elements enter in strictly ascending order. If another thread raises the tail first, the
        // CAS fails and e is compared again with the new tail. The initial tail is null, so
        // compareTo must rank null lowest.
        if (e == null) throw new NullPointerException();
        E t;
        do {
            t = tail.get();
            // An element equal to or older than the tail is not added. The tail is returned so the
            // caller can merge into it.
            if (e.compareTo(t) <= 0)
                return t;
        } while (!tail.compareAndSet(t, e));
        super.add(e);
        //如果修改成功则将当前元素索引至父集的尾部
        return null;
    }
}
