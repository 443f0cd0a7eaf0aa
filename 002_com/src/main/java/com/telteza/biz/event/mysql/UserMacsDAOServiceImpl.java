/*
 * Keeps a bounded set of MAC records per user, each stored in the table and DAO bean chosen from
 * the user id. Each public method resolves a MySQLConfigBean through daoConfig, pulls the DAO bean
 * named there from the bean factory handed over in postProcessBeanFactory, and forwards the call
 * with the table name. Both the factory callback and the daoConfig setter must have run before
 * use. insert updates a row that has the same MAC. Otherwise it adds a row while fewer than
 * totalNum exist, or reuses an existing row's id once that count is reached.
 */
package com.telteza.biz.event.mysql;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.mysql.config.MySQLConfigBean;
import com.telteza.biz.event.mysql.config.MySQLDAOConfig;
import com.telteza.biz.event.mysql.service.UserMacsDAOService;
import com.normerix.biz.common.util.DateUtil;
import com.normerix.biz.common.util.UniqID;
import com.normerix.biz.dal.extra.daointerface.UserMacsDAO;
import com.normerix.biz.dal.extra.dataobject.MacDO;

import java.util.Date;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.dao.DataAccessException;

public class UserMacsDAOServiceImpl implements UserMacsDAOService,
		BeanFactoryPostProcessor {
	/**
	 * Filled by postProcessBeanFactory. DAO beans are fetched from it by name on every call, so a
	 * missing bean name shows up only when a method runs.
	 */
	private ConfigurableListableBeanFactory beanFactory;

	private MySQLDAOConfig daoConfig;

	/**
	 * Row cap used by insert; at the default 5, a record with a new MAC overwrites an existing row
	 * once five are present.
	 */
	private long totalNum = 5;
	
	/**
	 * @param daoConfig
	 *            the daoConfig to set
	 */
	public void setDaoConfig(MySQLDAOConfig daoConfig) {
		this.daoConfig = daoConfig;
	}

	/**
	 * Expiry text that insert parses into gmtExpect; it must match the format
	 * DateUtil.parseDateNewFormat accepts.
	 */
	private String days = "2037-12-31 23:59:59";
	
	public void setDays(String days) {
		this.days = days;
	}
	
	/**
	 * @param totalNum
	 *            the totalNum to set
	 */
	public void setTotalNum(long totalNum) {
		this.totalNum = totalNum;
	}


	public void delete(MacDO macDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(macDO.getUserId());
		UserMacsDAO macDao = (UserMacsDAO) this.beanFactory.getBean(config
				.getDaoName());
		macDao.delete(config.getTableName(), macDO);
	}

	/**
	 * 同一MAC直接覆盖，不增加MAC数量。
	 * 如果MAC不同，则最多只插入totalNum条MAC记录。
	 * 多余的记录，则去覆盖最早的创建的那条记录
	 */
	public void insert(MacDO macDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(macDO.getUserId());
		UserMacsDAO macDao = (UserMacsDAO) this.beanFactory.getBean(config
				.getDaoName());

		// The same list serves the MAC match below and the size check against totalNum.
		List macs = macDao.select(config.getTableName(), macDO);

		if (null != macs) {
			for (int i = 0; i < macs.size(); i++) {
				// MACs are compared without regard to case, so an upper-case and a lower-case
				// spelling share one row. Copying the found id makes update hit that row, and
				// returning skips the new-row steps.
				if(StringUtil.equalsIgnoreCase(((MacDO)(macs.get(i))).getMac(), macDO.getMac())){
					macDO.setId(((MacDO)(macs.get(i))).getId());
					macDao.update(config.getTableName(), macDO);
					return;
				}
			}
		}

		// gmtModify is set only when the caller left it null, so an explicit value is stored
		// unchanged.
		if (null == macDO.getGmtModify()) {
			// 设置创建时间
			macDO.setGmtModify(new Date());
		}
		// 设置数据将被删除的时间
		macDO.setGmtExpect(DateUtil.parseDateNewFormat(days));

		// Example with totalNum 5: three stored MACs, none matching, gives a new UniqID id and an
		// insert; five gives the id of the row returned by getLastest and an update. A null list
		// falls to the insert branch.
		if (null != macs && macs.size() >= totalNum) {

			// 获取已经存在的最早创建的记录，进行覆盖
			MacDO eldest = macDao.getLastest(config.getTableName(),
					macDO);
			// 将新创建的设备id，覆盖在最早的id上
			macDO.setId(eldest.getId());
			macDao.update(config.getTableName(), macDO);
		} else {
			macDO.setId(UniqID.getInstance().getUniqIDHash());
			macDao.insert(config.getTableName(), macDO);
		}
	}

	public List select(MacDO macDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(macDO.getUserId());
		UserMacsDAO macDao = (UserMacsDAO) this.beanFactory.getBean(config
				.getDaoName());
		return macDao.select(config.getTableName(), macDO);
	}

	public void update(MacDO macDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(macDO.getUserId());
		UserMacsDAO macDao = (UserMacsDAO) this.beanFactory.getBean(config
				.getDaoName());
		 macDao.update(config.getTableName(), macDO);
	}

	public long count(MacDO macDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(macDO.getUserId());
		UserMacsDAO macDao = (UserMacsDAO) this.beanFactory.getBean(config
				.getDaoName());
		return macDao.count(config.getTableName(), macDO);
	}

	public MacDO getLastest(MacDO macDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(macDO.getUserId());
		UserMacsDAO macDao = (UserMacsDAO) this.beanFactory.getBean(config
				.getDaoName());
		return macDao.getLastest(config.getTableName(), macDO);
	}

	public void postProcessBeanFactory(
			ConfigurableListableBeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	/**
	 * Any exception from getDAOById, such as MySQLException for an id without a usable suffix, is
	 * logged at warn level and yields null.
	 */
	private MySQLConfigBean getConfigBean(String userId) {
		try{
			return this.daoConfig.getDAOById(userId);
		}catch(Exception e){
			MsgClientLoggerFactory.getRootLogger().warn("没有为用户"+userId +" 配置dao", e);
		}
		return null;
	}
}
