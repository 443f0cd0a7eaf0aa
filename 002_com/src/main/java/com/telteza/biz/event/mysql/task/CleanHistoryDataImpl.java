/*
 * Base for the history cleanup jobs. cleanData computes a cutoff from the retention days, then
 * walks the configured table-to-DAO map, fetches each DAO bean by name from the Spring bean
 * factory and hands table and DAO to the subclass's process. process reads the cutoff and batch
 * size through the getters. The bean factory is captured when Spring runs this as a
 * BeanFactoryPostProcessor, which must happen before cleanData.
 */
package com.telteza.biz.event.mysql.task;

import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.mysql.config.MySQLConfig;
import com.telteza.biz.event.mysql.config.MySQLConfigBean;
import com.normerix.biz.common.util.DateUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public abstract class CleanHistoryDataImpl implements CleanHistroyData, BeanFactoryPostProcessor {
    private String startTime;
    private String endTime;
    private MySQLConfig mysqlConfig;
    /**
     * Retention in days: the cutoff is this many days before each run.
     */
    private int days = 15;//默认保留15天
    /**
     * Maximum rows per delete batch. Subclasses repeat batches while a batch comes back full.
     */
    private int num = 1000;

    protected static final String ORDER_BY = "DESC";//降序
    private ConfigurableListableBeanFactory beanFactory;

    public void cleanData() {
        // The range is recomputed on every run so the cutoff moves with the clock.
        setTimeRange();
        // Keys are table names, and each value is a MySQLConfigBean that names the DAO bean for
        // that table.
        Map daoTableMap = (Map) mysqlConfig.getDaoTableConfig();
        Iterator it = daoTableMap.keySet().iterator();
        String tableName = null;
        Object dao = null;
        while (it.hasNext()) {
            tableName = (String) it.next();
            dao = beanFactory.getBean(((MySQLConfigBean) daoTableMap.get(tableName))
                .getDaoName());
            if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
                MsgClientLoggerFactory.getRootLogger().debug(
                    "run clean history job,table name is " + tableName + " dao name is " + dao);
            }
            process(tableName, dao);
        }
    }

    protected void setTimeRange() {
        Date now = new Date();
        // With days 15, startTime is the run time minus fifteen days, formatted as yyyy-MM-dd
        // HH:mm:ss.
        startTime = DateUtil.format(DateUtil.addDays(now, -days), "yyyy-MM-dd HH:mm:ss");
        // endTime is reset to null on every run, so a value given through setEndTime does not
        // reach process.
        endTime = null;
        if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
            MsgClientLoggerFactory.getRootLogger().debug(
                "start time " + startTime + "end time " + endTime);
        }
    }

    public abstract void process(String tableName, Object dao);

    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
                                                                                   throws BeansException {
        this.beanFactory = beanFactory;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @param endTime
     *            the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @param startTime
     *            the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @param days
     *            the days to set
     */
    public void setDays(int days) {
        this.days = days;
    }

    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num
     *            the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the mysqlConfig
     */
    public MySQLConfig getMysqlConfig() {
        return mysqlConfig;
    }

    /**
     * @param mysqlConfig
     *            the mysqlConfig to set
     */
    public void setMysqlConfig(MySQLConfig mysqlConfig) {
        this.mysqlConfig = mysqlConfig;
    }

}
