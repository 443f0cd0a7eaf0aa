/*
 * Maintains a MAC-to-user index in MySQL tables chosen by client MAC address, using the same
 * routing as EventServiceImpl: config bean by MAC, DAO bean from the Spring factory, and table
 * name passed along. doMacIndexProc selects the row for a MAC/user pair and inserts it if absent.
 * Otherwise it updates the row only when its updateTime is before the start of the current day, so
 * a pair already refreshed today is left alone. processMacUserIndex logs failures from that step,
 * while processQueueMacIndex rethrows them.
 */
package com.telteza.biz.event.mysql;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.mysql.config.MySQLConfigBean;
import com.telteza.biz.event.mysql.config.MySQLDAOConfig;
import com.telteza.biz.event.mysql.config.MySQLException;
import com.telteza.biz.event.mysql.service.MacIndexService;
import com.normerix.biz.common.util.DateUtil;
import com.normerix.biz.dal.extra.daointerface.MacIndexDAO;
import com.normerix.biz.dal.extra.dataobject.MacIndexDO;

import java.util.Date;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class MacIndexServiceImpl implements MacIndexService, BeanFactoryPostProcessor {

	private MySQLDAOConfig macDAOConfig;

	private QueueManage macQueueManage;

	private ConfigurableListableBeanFactory beanFactory;

	/**
	 * Returns silently when either key field is empty or no config exists. Unlike
	 * EventServiceImpl, DAO and lookup failures are wrapped in MySQLException and thrown.
	 */
	public void insertMacIndex(MacIndexDO macIndex) throws MySQLException {
		if(StringUtil.isEmpty(macIndex.getClientMac())
				|| StringUtil.isEmpty(macIndex.getUserId())){
			return;
		}
		try{
			MySQLConfigBean bean = getConfigBean(macIndex.getClientMac());
			if (bean == null) {
				return;
			}
			// Sets the table name on the object passed in, so the caller's MacIndexDO is modified.
			macIndex.setTableName(bean.getTableName());
			MacIndexDAO mysqlMacDAO = (MacIndexDAO) beanFactory.getBean(bean.getDaoName());
			mysqlMacDAO.insertMacIndex(macIndex);
		}catch (Exception e){
			throw new MySQLException("insert macIndex error",e);
		}
	}

	public MacIndexDO selectMacIndex(String clientMac, String userId) throws MySQLException {
		if(StringUtil.isEmpty(clientMac)
				|| StringUtil.isEmpty(userId)){
			return null;
		}
		try{
			MySQLConfigBean bean = getConfigBean(clientMac);
			if (bean == null) {
				return null;
			}
			MacIndexDAO mysqlMacDAO = (MacIndexDAO) beanFactory.getBean(bean.getDaoName());

			// The DAO takes userId before clientMac, the reverse of this method's parameter order.
			return mysqlMacDAO.selectMacIndex(userId, clientMac, bean.getTableName());
		}catch (Exception e){
			throw new MySQLException("select macIndex error",e);
		}
	}

	public void updateMacIndex(MacIndexDO macIndex) throws MySQLException {
		if(StringUtil.isEmpty(macIndex.getClientMac())
				|| StringUtil.isEmpty(macIndex.getUserId())){
			return;
		}
		try{
			MySQLConfigBean bean = getConfigBean(macIndex.getClientMac());
			if (bean == null) {
				return;
			}
			macIndex.setTableName(bean.getTableName());
			MacIndexDAO mysqlMacDAO = (MacIndexDAO) beanFactory.getBean(bean.getDaoName());
			mysqlMacDAO.updateMacIndex(macIndex);
		}catch (Exception e){
			throw new MySQLException("update macIndex error",e);
		}
	}
	
	/**
	 * Logs and returns null on failure instead of throwing, so null can mean an empty MAC, no
	 * config, or an error.
	 */
	public List getUserIdByMac(String mac, Date startTime, Date endTime) {
		if (StringUtil.isEmpty(mac)) {
			return null;
		}
		try {
			MySQLConfigBean bean = getConfigBean(mac);
			if (bean == null) {
				return null;
			}
			MacIndexDAO mysqlMacDAO = (MacIndexDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlMacDAO.getUserIdByMac(mac, startTime, endTime, bean.getTableName());
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("get user by mac error: " + mac, e);
		}
		return null;
	}
	
	public void processMacUserIndex(MacIndexDO macIndexDO) {
		try{
			doMacIndexProc(macIndexDO);
		}catch(MySQLException e){
			MsgClientLoggerFactory.getRootLogger().error("process mac user Index error!",e);
		}
	}
	
	/**
	 * Same work as processMacUserIndex, but a MySQLException reaches the caller.
	 */
	public void processQueueMacIndex(MacIndexDO macIndexDO) throws MySQLException{
		try{
			doMacIndexProc(macIndexDO);
		}catch(MySQLException e){
			throw e;
		}
	}

	protected void doMacIndexProc(MacIndexDO macIndexDO) throws MySQLException{
		MacIndexDO macIndex = selectMacIndex(macIndexDO.getClientMac(), macIndexDO.getUserId());
		if (macIndex == null) {
			insertMacIndex(macIndexDO);
		}
		else {
			// Midnight is found by subtracting the current local hours, minutes and seconds from
			// now. At 14:25:30 this subtracts 14 h, 25 min and 30 s, giving 00:00:00 plus the
			// current milliseconds.
			Date today = new Date();
			// update only if the last update happened before the start of today
			if (macIndex.getUpdateTime().before(
					DateUtil.addSeconds(
							DateUtil.addMinutes(DateUtil.addHours(today, -today.getHours()), -today.getMinutes()),
							-today.getSeconds()))) {
				// The incoming macIndexDO, not the selected row, is passed to the update.
				updateMacIndex(macIndexDO);
			}
		}
	}
	
	
	/**
	 * Returns 0 for an empty MAC, missing config or an error. The time bounds are strings here,
	 * unlike the Date range of getUserIdByMac.
	 */
	public int getUserCountByMac(String mac, String startTime, String endTime) {
		if (StringUtil.isEmpty(mac)) {
			return 0;
		}
		try {
			MySQLConfigBean bean = getConfigBean(mac);
			if (bean == null) {
				return 0;
			}
			MacIndexDAO mysqlMacDAO = (MacIndexDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlMacDAO.getUserCountByMac(mac, startTime, endTime, bean.getTableName());
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("get user count by mac error: " + mac, e);
		}
		return 0;
	}
	

	/**
	 * Routes by MAC address. A MySQLException from the lookup is logged at warn level with the id,
	 * and null is returned.
	 */
	private MySQLConfigBean getConfigBean(String id) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		MySQLConfigBean bean = null;
		try {
			bean = macDAOConfig.getDAOById(id);
		}
		catch (MySQLException e) {
			MsgClientLoggerFactory.getRootLogger().warn("mysql 配置错误！" + id, e);
		}
		return bean;
	}



	public void setMacQueueManage(QueueManage macQueueManage) {
		this.macQueueManage = macQueueManage;
	}

	public QueueManage getMacQueueManage() {
		return macQueueManage;
	}

	public void setMacDAOConfig(MySQLDAOConfig macDAOConfig) {
		this.macDAOConfig = macDAOConfig;
	}

	/**
	 * Stores the Spring factory used for every DAO lookup.
	 */
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}


	
}
