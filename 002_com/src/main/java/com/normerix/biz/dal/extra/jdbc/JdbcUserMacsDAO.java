/*
 * Stores per-user MAC address records as MacDO rows in a table named by each caller, in the same
 * way that JdbcUserIpsDAO stores IP records. Update reuses JdbcUserIpsDAO.set to collect only the
 * non-null fields, so both DAOs build their SET clauses by the same rule. Delete and update match
 * on id together with user_id, while reads filter on user_id only and map rows through MAPPER.
 */
package com.normerix.biz.dal.extra.jdbc;

import com.normerix.biz.dal.extra.daointerface.UserMacsDAO;
import com.normerix.biz.dal.extra.dataobject.MacDO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * UserMacsDAO 的 JDBC 实现, 表名由调用方按 mysql-user-config.xml 给出
 */
public class JdbcUserMacsDAO extends JdbcDaoSupport implements UserMacsDAO {

    /**
     * Stateless mapper shared by select and getLastest; it copies the six columns into a new MacDO
     * and reads the two gmt columns as timestamps.
     */
    private static final RowMapper MAPPER = new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            MacDO macDO = new MacDO();
            macDO.setId(rs.getString("id"));
            macDO.setUserId(rs.getString("user_id"));
            macDO.setMac(rs.getString("mac"));
            macDO.setMemo(rs.getString("memo"));
            macDO.setGmtModify(rs.getTimestamp("gmt_modify"));
            macDO.setGmtExpect(rs.getTimestamp("gmt_expect"));
            return macDO;
        }
    };

    /**
     * All six fields are bound in statement order, and null fields are stored as NULL.
     */
    public void insert(String tableName, MacDO macDO) throws DataAccessException {
        getJdbcTemplate().update(
            "INSERT INTO " + tableName + " (id, user_id, mac, memo, gmt_modify, gmt_expect)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", macDO.getId(), macDO.getUserId(),
            macDO.getMac(), macDO.getMemo(), macDO.getGmtModify(), macDO.getGmtExpect());
    }

    /** 只改非空的字段 */
    public void update(String tableName, MacDO macDO) throws DataAccessException {
        // Parallel lists: fragment i in sets pairs with value i in args.
        List sets = new ArrayList();
        List args = new ArrayList();
        JdbcUserIpsDAO.set(sets, args, "mac", macDO.getMac());
        JdbcUserIpsDAO.set(sets, args, "memo", macDO.getMemo());
        JdbcUserIpsDAO.set(sets, args, "gmt_modify", macDO.getGmtModify());
        JdbcUserIpsDAO.set(sets, args, "gmt_expect", macDO.getGmtExpect());
        // If mac, memo and both timestamps are null, no statement is executed.
        if (sets.isEmpty()) {
            return;
        }
        // id and user_id are appended after the SET values to match the WHERE placeholders. For
        // example, with only memo set, args is [memo, id, userId].
        args.add(macDO.getId());
        args.add(macDO.getUserId());
        getJdbcTemplate().update(
            "UPDATE " + tableName + " SET " + StringUtils.join(sets, ", ")
                    + " WHERE id = ? AND user_id = ?", args.toArray());
    }

    public void delete(String tableName, MacDO macDO) throws DataAccessException {
        getJdbcTemplate().update("DELETE FROM " + tableName + " WHERE id = ? AND user_id = ?",
            macDO.getId(), macDO.getUserId());
    }

    /**
     * Filters on the user id of the argument alone, and rows come back ordered by gmt_modify.
     */
    public List select(String tableName, MacDO macDO) throws DataAccessException {
        return getJdbcTemplate().query(
            "SELECT * FROM " + tableName + " WHERE user_id = ? ORDER BY gmt_modify", MAPPER,
            macDO.getUserId());
    }

    /**
     * The count is unboxed from the Long result; no matching rows gives 0.
     */
    public long count(String tableName, MacDO macDO) throws DataAccessException {
        return getJdbcTemplate().queryForObject(
            "SELECT COUNT(*) FROM " + tableName + " WHERE user_id = ?", Long.class,
            macDO.getUserId()).longValue();
    }

    public MacDO getLastest(String tableName, MacDO macDO) throws DataAccessException {
        List list = getJdbcTemplate().query(
            "SELECT * FROM " + tableName + " WHERE user_id = ? ORDER BY gmt_modify ASC LIMIT 1",
            MAPPER, macDO.getUserId());
        // Returns null when the user has no rows.
        return list.isEmpty() ? null : (MacDO) list.get(0);
    }
}
