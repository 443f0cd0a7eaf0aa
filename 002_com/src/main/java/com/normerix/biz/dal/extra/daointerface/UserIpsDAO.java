/*
 * Data access contract for a user's trusted-city rows. Every method takes the table name first,
 * plus an IpDO that supplies either the row values or the match criteria.
 */
package com.normerix.biz.dal.extra.daointerface;

import com.normerix.biz.dal.extra.dataobject.IpDO;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * 用户可信城市表 user_ips_X_Y 的 DAO, 表名来自 mysql-user-config.xml
 */
public interface UserIpsDAO {
    public void insert(String tableName, IpDO ipDO) throws DataAccessException;

    public void update(String tableName, IpDO ipDO) throws DataAccessException;

    public void delete(String tableName, IpDO ipDO) throws DataAccessException;

    /**
     * Returns a raw List whose element type the signature does not fix.
     */
    public List select(String tableName, IpDO ipDO) throws DataAccessException;

    public long count(String tableName, IpDO ipDO) throws DataAccessException;

    /** 该用户最早修改的一条记录 */
    public IpDO getLastest(String tableName, IpDO ipDO) throws DataAccessException;
}
