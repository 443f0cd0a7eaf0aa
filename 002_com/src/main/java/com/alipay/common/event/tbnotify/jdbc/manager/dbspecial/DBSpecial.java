package com.alipay.common.event.tbnotify.jdbc.manager.dbspecial;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * 数据库特性接口
 * 
 * 
 */
public interface DBSpecial {

    /**
     * 获取Blob内的二进制数据
     * 
     * @param origBlob 与数据库特定的Blob有关，可能是Oracle或者Mysql的Blob类型
     * @return
     * @throws SQLException
     */
    public byte[] getBlobData(Blob origBlob) throws SQLException;

    /**
     * 判断主键是否重复
     * 
     * @param e
     * @return
     */
    public boolean isPrimaryKeyDuplicated(SQLException e);

    /**
     * 创建分页SQL
     * 
     * @param originSQL
     * @param maxCount
     * @return
     */
    public String makePagingSQL(String originSQL, int maxCount);

}
