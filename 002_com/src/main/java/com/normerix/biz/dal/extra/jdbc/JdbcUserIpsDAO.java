/*
 * Stores per-user IP records as IpDO rows in a table whose name each call receives, using the
 * JdbcTemplate that JdbcDaoSupport provides. Insert writes all nine columns. Update builds its SET
 * list from only the non-null fields through the static set helper, which JdbcUserMacsDAO also
 * calls. Delete and update match on id together with user_id, while reads filter on user_id alone
 * and turn rows into IpDO objects through the shared MAPPER.
 */
package com.normerix.biz.dal.extra.jdbc;

import com.normerix.biz.dal.extra.daointerface.UserIpsDAO;
import com.normerix.biz.dal.extra.dataobject.IpDO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * UserIpsDAO 的 JDBC 实现, 表名由调用方按 mysql-user-config.xml 给出
 */
public class JdbcUserIpsDAO extends JdbcDaoSupport implements UserIpsDAO {

    /**
     * Stateless mapper shared by select and getLastest; it copies each column of a row into a new
     * IpDO, reading gmt_modify and gmt_expect as timestamps.
     */
    private static final RowMapper MAPPER = new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            IpDO ipDO = new IpDO();
            ipDO.setId(rs.getString("id"));
            ipDO.setUserId(rs.getString("user_id"));
            ipDO.setIp(rs.getString("ip"));
            ipDO.setCity(rs.getString("city"));
            ipDO.setProvince(rs.getString("province"));
            ipDO.setCountry(rs.getString("country"));
            ipDO.setMemo(rs.getString("memo"));
            ipDO.setGmtModify(rs.getTimestamp("gmt_modify"));
            ipDO.setGmtExpect(rs.getTimestamp("gmt_expect"));
            return ipDO;
        }
    };

    /**
     * The nine values are bound in the column order of the statement, so a null field is written
     * as SQL NULL rather than left out.
     */
    public void insert(String tableName, IpDO ipDO) throws DataAccessException {
        getJdbcTemplate().update(
            "INSERT INTO " + tableName + " (id, user_id, ip, city, province, country, memo,"
                    + " gmt_modify, gmt_expect) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            ipDO.getId(), ipDO.getUserId(), ipDO.getIp(), ipDO.getCity(), ipDO.getProvince(),
            ipDO.getCountry(), ipDO.getMemo(), ipDO.getGmtModify(), ipDO.getGmtExpect());
    }

    /** 只改非空的字段 */
    public void update(String tableName, IpDO ipDO) throws DataAccessException {
        // sets and args grow in step: each fragment that set adds to sets has its value at the
        // same position in args, so placeholders and values stay aligned.
        List sets = new ArrayList();
        List args = new ArrayList();
        set(sets, args, "ip", ipDO.getIp());
        set(sets, args, "city", ipDO.getCity());
        set(sets, args, "province", ipDO.getProvince());
        set(sets, args, "country", ipDO.getCountry());
        set(sets, args, "memo", ipDO.getMemo());
        set(sets, args, "gmt_modify", ipDO.getGmtModify());
        set(sets, args, "gmt_expect", ipDO.getGmtExpect());
        // When every updatable field is null there is no SET clause to build, so the call returns
        // without running any statement; id and user_id are never themselves updated.
        if (sets.isEmpty()) {
            return;
        }
        // The key values go last because the WHERE placeholders follow the SET placeholders. For
        // example, with only city and memo set, args becomes [city, memo, id, userId] for SET city
        // = ?, memo = ? WHERE id = ? AND user_id = ?.
        args.add(ipDO.getId());
        args.add(ipDO.getUserId());
        getJdbcTemplate().update(
            "UPDATE " + tableName + " SET " + StringUtils.join(sets, ", ")
                    + " WHERE id = ? AND user_id = ?", args.toArray());
    }

    public void delete(String tableName, IpDO ipDO) throws DataAccessException {
        getJdbcTemplate().update("DELETE FROM " + tableName + " WHERE id = ? AND user_id = ?",
            ipDO.getId(), ipDO.getUserId());
    }

    /**
     * Only the user id of the argument is used as a filter; the other fields of ipDO are ignored.
     */
    public List select(String tableName, IpDO ipDO) throws DataAccessException {
        return getJdbcTemplate().query(
            "SELECT * FROM " + tableName + " WHERE user_id = ? ORDER BY gmt_modify", MAPPER,
            ipDO.getUserId());
    }

    /**
     * COUNT(*) comes back as a Long and is unboxed; a user with no rows gives 0.
     */
    public long count(String tableName, IpDO ipDO) throws DataAccessException {
        return getJdbcTemplate().queryForObject(
            "SELECT COUNT(*) FROM " + tableName + " WHERE user_id = ?", Long.class,
            ipDO.getUserId()).longValue();
    }

    public IpDO getLastest(String tableName, IpDO ipDO) throws DataAccessException {
        List list = getJdbcTemplate().query(
            "SELECT * FROM " + tableName + " WHERE user_id = ? ORDER BY gmt_modify ASC LIMIT 1",
            MAPPER, ipDO.getUserId());
        // An empty result gives null instead of an exception.
        return list.isEmpty() ? null : (IpDO) list.get(0);
    }

    /**
     * Package-level helper shared with JdbcUserMacsDAO. It adds "column = ?" and its value only
     * when the value is non-null, and leaves both lists unchanged otherwise.
     */
    static void set(List sets, List args, String column, Object value) {
        if (value != null) {
            sets.add(column + " = ?");
            args.add(value);
        }
    }
}
