/*
 * Deletes MAC index rows older than the cutoff from one table in batches of getNum, then logs the
 * total removed and the elapsed milliseconds.
 */
package com.telteza.biz.event.mysql.task;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.normerix.biz.dal.extra.daointerface.MacIndexDAO;

public class CleanHistroyDataMacImpl extends CleanHistoryDataImpl {
    /*
     * (non-Javadoc)
     * 
     * @see com.telteza.biz.event.mysql.task.CleanHistoryDataImpl#process(java.lang.String,
     * java.lang.Object)
     */
    public void process(String tableName, Object dao) {

        MacIndexDAO macDAO = (MacIndexDAO) dao;
        int count = 0;
        int sum = 0;
        long now = System.currentTimeMillis();
        try {
            // The loop repeats while a batch was full. A short or empty batch means no older rows
            // remain.
            do {
                // This DAO takes the table name before the sort order, the reverse of the argument
                // order in the event DAO's call.
                count = macDAO.deleteMacIndexByTime(getStartTime(), getEndTime(), tableName,
                    ORDER_BY, getNum());
                sum += count;
            } while (count >= getNum());
            if (MsgClientLoggerFactory.getRootLogger().isInfoEnabled()) {
                MsgClientLoggerFactory.getRootLogger().info(
                    tableName + "删除数据" + sum + ",花费" + (System.currentTimeMillis() - now)
                            + " MS");
            }
        } catch (Exception e) {
            MsgClientLoggerFactory.getRootLogger().error("数据清除MAC表" + tableName + "时候出错！", e);
        }

    }

}
