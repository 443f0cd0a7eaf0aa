/*
 * Data access contract for the MAC index. It inserts, fetches and refreshes one user-MAC pair,
 * lists or counts the users seen with a MAC, and deletes old rows in bounded batches. Writes take
 * the table from the data object and reads take it as a parameter.
 */
package com.normerix.biz.dal.extra.daointerface;

import com.normerix.biz.dal.extra.dataobject.MacIndexDO;

import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * MAC 索引表 mac_index_X_Y 的 DAO, 表名来自 mysql-mac-config.xml
 */
public interface MacIndexDAO {
    public void insertMacIndex(MacIndexDO macIndex) throws DataAccessException;

    /**
     * JdbcMacIndexDAO returns null when the pair is absent.
     */
    public MacIndexDO selectMacIndex(String userId, String clientMac, String tableName)
                                                                                   throws DataAccessException;

    public void updateMacIndex(MacIndexDO macIndex) throws DataAccessException;

    /** @return 用户id (String) 列表 */
    public List getUserIdByMac(String mac, Date startTime, Date endTime, String tableName)
                                                                                    throws DataAccessException;

    /**
     * Takes the time bounds as strings, while getUserIdByMac takes Date values.
     */
    public int getUserCountByMac(String mac, String startTime, String endTime, String tableName)
                                                                                         throws DataAccessException;

    /** 删除 update_time 早于 startTime 的至多 num 行, 返回删除的行数 */
    public int deleteMacIndexByTime(String startTime, String endTime, String tableName,
                                    String orderBy, int num) throws DataAccessException;
}
