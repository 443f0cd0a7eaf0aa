/*
 * Stores and reads per-user IP records, sending each call to the DAO bean and table chosen from
 * the record's user id. Every public method gets a MySQLConfigBean from daoConfig by user id. It
 * then fetches the DAO bean named in that bean from the factory captured in
 * postProcessBeanFactory, and passes on the configured table name. So postProcessBeanFactory must
 * have run, and daoConfig must be set, before any DAO method is called. insert keeps rows per user
 * bounded by totalNum: a row with the same city is updated in place, and other records are
 * inserted or written over an existing row's id.
 */
package com.telteza.biz.event.mysql;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.mysql.config.MySQLConfigBean;
import com.telteza.biz.event.mysql.config.MySQLDAOConfig;
import com.telteza.biz.event.mysql.service.UserIpsDAOService;
import com.normerix.biz.common.util.DateUtil;
import com.normerix.biz.common.util.UniqID;
import com.normerix.biz.dal.extra.daointerface.UserIpsDAO;
import com.normerix.biz.dal.extra.dataobject.IpDO;

import java.util.Date;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.dao.DataAccessException;

public class UserIpsDAOServiceImpl implements UserIpsDAOService,
		BeanFactoryPostProcessor {

	/**
	 * Set by postProcessBeanFactory. Every method looks its DAO up here by name on each call
	 * instead of keeping it in a field.
	 */
	private ConfigurableListableBeanFactory beanFactory;

	private MySQLDAOConfig daoConfig;

	/**
	 * Cap that insert checks against the select result; with the default 5, a sixth distinct city
	 * reuses an existing row's id instead of adding a row.
	 */
	private long totalNum = 5;

	/**
	 * @param totalNum
	 *            the totalNum to set
	 */
	public void setTotalNum(long totalNum) {
		this.totalNum = totalNum;
	}

	/**
	 * @param daoConfig
	 *            the daoConfig to set
	 */
	public void setDaoConfig(MySQLDAOConfig daoConfig) {
		this.daoConfig = daoConfig;
	}

	public void delete(IpDO ipDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(ipDO.getUserId());
		UserIpsDAO ipDao = (UserIpsDAO) this.beanFactory.getBean(config
				.getDaoName());
		ipDao.delete(config.getTableName(), ipDO);
	}

	public void insert(IpDO ipDO) throws DataAccessException {

		MySQLConfigBean config = this.getConfigBean(ipDO.getUserId());
		UserIpsDAO ipDao = (UserIpsDAO) this.beanFactory.getBean(config
				.getDaoName());
		// Loaded once and used twice: first to look for a row with the same city, then to compare
		// the row count with totalNum.
		List cities = ipDao.select(config.getTableName(), ipDO);

		if (cities != null)

		{

			for (int i = 0; i < cities.size(); i++) {

				// City match ignores case. The matched row's id is copied so that update targets
				// that row, and the return skips the expiry and id handling below.
				if (StringUtil.equalsIgnoreCase(((IpDO) cities.get(i))
						.getCity(), ipDO.getCity())) {

					ipDO.setId(((IpDO) cities.get(i)).getId());

					ipDao.update(config.getTableName(), ipDO);

					return;

				}

			}

		}

		// A gmtModify supplied by the caller is kept; only a missing one gets the current time.
		if (null == ipDO.getGmtModify()) {

			// 设置创建时间

			ipDO.setGmtModify(new Date());

		}

		// 设置数据将被删除的时间

		ipDO.setGmtExpect(DateUtil.parseDateNewFormat(days));

		// Example with totalNum 5: four rows, none with this city, gives a fresh UniqID and an
		// insert; five rows gives the id of the row returned by getLastest and an update over it.
		// A null list counts as room to insert.
		if (null != cities && cities.size() >= totalNum) {

			// 获取已经存在的最早创建的记录，进行覆盖

			IpDO eldest = ipDao.getLastest(config.getTableName(), ipDO);

			// 将新创建的设备id，覆盖在最早的id上

			ipDO.setId(eldest.getId());

			ipDao.update(config.getTableName(), ipDO);

		} else {

			ipDO.setId(UniqID.getInstance().getUniqIDHash());

			ipDao.insert(config.getTableName(), ipDO);

		}

	}

	public List select(IpDO ipDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(ipDO.getUserId());
		UserIpsDAO ipDao = (UserIpsDAO) this.beanFactory.getBean(config
				.getDaoName());
		return ipDao.select(config.getTableName(), ipDO);
	}

	public void update(IpDO ipDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(ipDO.getUserId());
		UserIpsDAO ipDao = (UserIpsDAO) this.beanFactory.getBean(config
				.getDaoName());
		ipDao.update(config.getTableName(), ipDO);
	}

	public long count(IpDO ipDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(ipDO.getUserId());
		UserIpsDAO ipDao = (UserIpsDAO) this.beanFactory.getBean(config
				.getDaoName());
		return ipDao.count(config.getTableName(), ipDO);
	}

	public IpDO getLastest(IpDO ipDO) throws DataAccessException {
		MySQLConfigBean config = this.getConfigBean(ipDO.getUserId());
		UserIpsDAO ipDao = (UserIpsDAO) this.beanFactory.getBean(config
				.getDaoName());
		return ipDao.getLastest(config.getTableName(), ipDO);
	}

	public void postProcessBeanFactory(
			ConfigurableListableBeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	/**
	 * Any failure from getDAOById, including MySQLException for an id that can't be parsed, is
	 * logged as a warning and becomes a null result.
	 */
	private MySQLConfigBean getConfigBean(String userId) {
		try{
			return this.daoConfig.getDAOById(userId);
		}catch(Exception e){
			MsgClientLoggerFactory.getRootLogger().warn("没有为用户"+userId +" 配置dao", e);
		}
		return null;
	}

	/**
	 * Text parsed into gmtExpect for each new or overwritten row in insert; a value passed to
	 * setDays must be in the form DateUtil.parseDateNewFormat reads.
	 */
	private String days = "2037-12-31 23:59:59";
	
	public void setDays(String days) {
		this.days = days;
	}

}
