/*
 * Implements the MAC index on Spring JdbcTemplate. Each method splices the table name into its SQL
 * and binds values as positional parameters. The reads share one row mapper and one WHERE builder
 * that appends each condition together with its argument.
 */
package com.normerix.biz.dal.extra.jdbc;

import com.normerix.biz.dal.extra.daointerface.MacIndexDAO;
import com.normerix.biz.dal.extra.dataobject.MacIndexDO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * MacIndexDAO 的 JDBC 实现, 表名由调用方按 mysql-mac-config.xml 给出
 */
public class JdbcMacIndexDAO extends JdbcDaoSupport implements MacIndexDAO {

    /**
     * One stateless mapper shared by all queries; it fills the three columns and leaves tableName
     * null.
     */
    private static final RowMapper MAPPER = new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            MacIndexDO macIndex = new MacIndexDO();
            macIndex.setClientMac(rs.getString("client_mac"));
            macIndex.setUserId(rs.getString("user_id"));
            macIndex.setUpdateTime(rs.getTimestamp("update_time"));
            return macIndex;
        }
    };

    public void insertMacIndex(MacIndexDO macIndex) throws DataAccessException {
        // JDBC placeholders cannot bind identifiers, so the table name enters the SQL as text.
        getJdbcTemplate().update(
            "INSERT INTO " + macIndex.getTableName()
                    + " (client_mac, user_id, update_time) VALUES (?, ?, ?)",
            macIndex.getClientMac(), macIndex.getUserId(), macIndex.getUpdateTime());
    }

    public MacIndexDO selectMacIndex(String userId, String clientMac, String tableName)
                                                                                   throws DataAccessException {
        List list = getJdbcTemplate().query(
            "SELECT client_mac, user_id, update_time FROM " + tableName
                    + " WHERE user_id = ? AND client_mac = ?", MAPPER, userId, clientMac);
        // Only the first row is used when several match, and an empty result gives null.
        return list.isEmpty() ? null : (MacIndexDO) list.get(0);
    }

    public void updateMacIndex(MacIndexDO macIndex) throws DataAccessException {
        // Keyed on MAC and user, this changes only update_time; a missing row updates nothing and
        // raises no error.
        getJdbcTemplate().update(
            "UPDATE " + macIndex.getTableName()
                    + " SET update_time = ? WHERE client_mac = ? AND user_id = ?",
            macIndex.getUpdateTime(), macIndex.getClientMac(), macIndex.getUserId());
    }

    public List getUserIdByMac(String mac, Date startTime, Date endTime, String tableName)
                                                                                    throws DataAccessException {
        List args = new ArrayList();
        String sql = "SELECT user_id FROM " + tableName + where(mac, startTime, endTime, args);
        return getJdbcTemplate().queryForList(sql, String.class, args.toArray());
    }

    public int getUserCountByMac(String mac, String startTime, String endTime, String tableName)
                                                                                         throws DataAccessException {
        List args = new ArrayList();
        String sql = "SELECT COUNT(DISTINCT user_id) FROM " + tableName
                     + where(mac, startTime, endTime, args);
        // COUNT(DISTINCT user_id) counts a user seen many times with this MAC once, and always
        // yields the single row that queryForObject requires.
        return getJdbcTemplate().queryForObject(sql, Integer.class, args.toArray()).intValue();
    }

    public int deleteMacIndexByTime(String startTime, String endTime, String tableName,
                                    String orderBy, int num) throws DataAccessException {
        List args = new ArrayList();
        args.add(startTime);
        // Here startTime is the exclusive upper bound and endTime the inclusive lower one, so rows
        // with endTime <= update_time < startTime are deleted.
        String sql = "DELETE FROM " + tableName + " WHERE update_time < ?";
        if (endTime != null) {
            sql += " AND update_time >= ?";
            args.add(endTime);
        }
        // Only the literal ASC or DESC reaches the SQL; any orderBy other than "asc" in some
        // letter case, null included, gives DESC.
        sql += " ORDER BY update_time " + ("ASC".equalsIgnoreCase(orderBy) ? "ASC" : "DESC")
               + " LIMIT ?";
        // LIMIT is bound last to keep the arguments in placeholder order; DELETE with ORDER BY and
        // LIMIT is MySQL syntax.
        args.add(Integer.valueOf(num));
        return getJdbcTemplate().update(sql, args.toArray());
    }

    /**
     * where("m", null, t, args) yields " WHERE client_mac = ? AND update_time <= ?" with args [m,
     * t]; both bounds are inclusive, and a null mac matches no row under SQL equality.
     */
    private static String where(String mac, Object startTime, Object endTime, List args) {
        String sql = " WHERE client_mac = ?";
        args.add(mac);
        if (startTime != null) {
            sql += " AND update_time >= ?";
            args.add(startTime);
        }
        if (endTime != null) {
            sql += " AND update_time <= ?";
            args.add(endTime);
        }
        return sql;
    }
}
