/*
 * Deletes event rows older than the retention cutoff from one table, in batches.
 */
package com.telteza.biz.event.mysql.task;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.normerix.biz.dal.extra.daointerface.EventMySQLDAO;

public class CleanHistoryDataEventImpl extends CleanHistoryDataImpl {

    public void process(String tableName, Object dao) {
        EventMySQLDAO mysqlDAO = (EventMySQLDAO) dao;
        int count = 0;
        int sum = 0;
        long now = System.currentTimeMillis();
        try {
            // Each call removes at most getNum rows. With num 1000 and 2500 old rows, the batches
            // are 1000, 1000 and 500, and the loop ends with sum 2500.
            do {
                count = mysqlDAO.deleteOverTimeEvent(getStartTime(), getEndTime(), ORDER_BY,
                    tableName, getNum());
                sum += count;
            } while (count >= getNum());

            if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
                MsgClientLoggerFactory.getRootLogger().info(
                    tableName + "删除数据" + sum + "花费" + (System.currentTimeMillis() - now)
                            + " MS");
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so cleanData goes on to its next table.
            MsgClientLoggerFactory.getRootLogger().error("数据清除Event表" + tableName + "时候出错！", e);
        }
    }

}
