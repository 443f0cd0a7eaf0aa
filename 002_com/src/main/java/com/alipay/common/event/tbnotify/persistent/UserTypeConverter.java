package com.alipay.common.event.tbnotify.persistent;

import com.alipay.common.event.tbnotify.jdbc.manager.dbspecial.DBSpecial;

/**
 * 
 * 用于java类对象属性的值跟数据库行的值之间的转换<br>
 * 注意: <br>
 * <code>to</code>方法和from方法要保证线程安全
 * 
 */
public interface UserTypeConverter {

    /**
     * 
     * @param value
     * @param dbSpecial
     * @return
     */
    public Object to(Object value, DBSpecial dbSpecial);

    /**
     * 
     * @param value
     * @param dbSpecial
     * @return
     */
    public Object from(Object value, DBSpecial dbSpecial);
}
