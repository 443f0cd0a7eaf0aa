/*
 * Base for persisted entities that tracks, per thread, which property names were marked as
 * updated; mark adds, getUpdatedAttributes reads and reset clears.
 */
package com.alipay.common.event.tbnotify.persistent;

import java.io.Serializable;
import java.util.TreeSet;

/**
 * 
 * <p>
 * 把meta-info指定特别的java类属性关联到数据库表的列（如Key，comparator),但不是必须的。<br> 数据库表的列信息不是必须作java
 * 类的属性(如oracle的decimal)
 * </p>
 * 
 */
public class  Entity implements Serializable {

    final static long serialVersionUID = 839048907133859L;

    /**
     * 保存更新的属性名
     */
    protected transient ThreadLocal<TreeSet<String>> threadLocal;

    /**
     * 标记更新的属性
     * 
     * @param attribute
     */
    final public void mark(String attribute) {
        
        // Locking on this stops two threads from each creating a ThreadLocal and losing marks;
        // threadLocal is transient, so it is null again after deserialization.
        synchronized (this) {
            if (threadLocal == null) {
                threadLocal = new ThreadLocal<TreeSet<String>>();
            }
        }
        // Each thread has its own sorted set; marking "b", "a", "b" gives [a, b].
        TreeSet<String> attributes = threadLocal.get();
        if (attribute != null) {
            if (attributes == null) {
                attributes = new TreeSet<String>();
                threadLocal.set(attributes);
            }
            attributes.add(attribute);
        } else {
            throw new IllegalArgumentException("Entity.mark: Input null");
        }
    }

    /**
     * 获取更改过的属性名集合
     */
    public TreeSet<String> getUpdatedAttributes() {
        // Null when this thread marked nothing since the last reset.
        return (threadLocal == null) ? null : threadLocal.get();
    }

    /**
     * 清除状态
     */
    final public void reset() {
        if (threadLocal != null) {
            threadLocal.set(null);
        }
    }
    
    /**
     * 用于分离对象副本
     */
    public Entity duplicate() {
        return this;
    }

}
