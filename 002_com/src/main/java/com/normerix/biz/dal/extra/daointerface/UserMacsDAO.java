/*
 * Data access contract for a user's trusted-MAC rows. Every method takes the table name first,
 * plus a MacDO that supplies either the row values or the match criteria.
 */
package com.normerix.biz.dal.extra.daointerface;

import com.normerix.biz.dal.extra.dataobject.MacDO;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * 用户可信MAC表 user_macs_X_Y 的 DAO, 表名来自 mysql-user-config.xml
 */
public interface UserMacsDAO {
    public void insert(String tableName, MacDO macDO) throws DataAccessException;

    public void update(String tableName, MacDO macDO) throws DataAccessException;

    public void delete(String tableName, MacDO macDO) throws DataAccessException;

    /**
     * Returns a raw List whose element type the signature does not fix.
     */
    public List select(String tableName, MacDO macDO) throws DataAccessException;

    public long count(String tableName, MacDO macDO) throws DataAccessException;

    /** 该用户最早修改的一条记录 */
    public MacDO getLastest(String tableName, MacDO macDO) throws DataAccessException;
}
