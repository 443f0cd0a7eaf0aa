package com.alipay.common.event.tbnotify.persistent;

import org.springframework.dao.DataAccessException;

/**
 * 
 * 持久化操作入口
 * <p>
 * 用来给客户端提供操作相关db中表的方法
 * <p>
 */
public interface Session {
    
    /**
     * 保存新建对象
     * 
     * @param tableName
     * @param entity
     * @throws DataAccessException 
     */
    public void save(String tableName,Entity entity) throws DataAccessException;

    /**
     * 使用Entity的实现类中定义的表名，保存对象
     * 
     * @param entity
     * @throws DataAccessException 
     */
    public void save(Entity entity) throws DataAccessException;
    
    /**
     * 获取实例对应的数据库名称
     * @return
     */
    public String getDbName();
}
