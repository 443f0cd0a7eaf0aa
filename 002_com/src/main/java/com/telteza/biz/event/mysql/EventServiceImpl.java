/*
 * Routes event reads and writes to a MySQL DAO chosen per id. Each public method asks
 * getConfigBean for a MySQLConfigBean, fetches the named EventMySQLDAO bean from the Spring
 * factory captured in postProcessBeanFactory, and passes the bean's table name with the caller's
 * arguments. Any exception inside those steps is caught and logged, so callers get null, or 0 for
 * the long count, instead of an error. setEventDAOConfig and postProcessBeanFactory must both have
 * run before any call.
 */
package com.telteza.biz.event.mysql;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.telteza.biz.event.mysql.config.MySQLConfigBean;
import com.telteza.biz.event.mysql.config.MySQLDAOConfig;
import com.telteza.biz.event.mysql.config.MySQLException;
import com.telteza.biz.event.mysql.service.EventService;
import com.normerix.biz.dal.extra.daointerface.EventMySQLDAO;
import com.normerix.biz.dal.extra.dataobject.EventMySQLDO;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Implements BeanFactoryPostProcessor only to receive the bean factory, which Spring hands to
 * post-processors during context startup.
 */
public class EventServiceImpl implements EventService, BeanFactoryPostProcessor {

	private MySQLDAOConfig eventDAOConfig;

	/**
	 * Assigned only in postProcessBeanFactory. DAO beans are looked up by name on every call
	 * rather than cached, so each call uses whichever DAO the config names for that id.
	 */
	private ConfigurableListableBeanFactory beanFactory;

	/**
	 * Routes by the event id itself, unlike the other methods, which route by user id. An empty or
	 * unconfigured id yields null.
	 */
	public EventMySQLDO getById(String id) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(id);
			if (bean == null) {
				return null;
			}
			// A bean that is not an EventMySQLDAO raises ClassCastException, which the catch below
			// turns into a logged null.
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getById(id, bean.getTableName());
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	/**
	 * userId both selects the DAO config and is forwarded as a filter. All other criteria, orderBy
	 * and num go to the DAO unchanged, together with the configured table name.
	 */
	public List getByQuery(String userId, String operatorId, String externalId, String clientIp, String clientMac,
			String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
			String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
			List eventNames, String startTime, String endTime, String orderBy, int num) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(userId);
			if (bean == null) {
				return null;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getByQuery(userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
					moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
					sessionId, eventNames, startTime, endTime, orderBy, num, bean.getTableName());

		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	public long getCountByQuery(String userId, String operatorId, String externalId, String clientIp,
			String clientMac, String clientId, String serverId, String moduleId, String eventType,
			String eventMainTarget, String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType,
			String sessionId, List eventNames, String startTime, String endTime) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(userId);
			if (bean == null) {
				// Missing config returns 0, the same value as a user with no matching events.
				return 0;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getCountByQuery(userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
					moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
					sessionId, eventNames, startTime, endTime, bean.getTableName());
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return 0;
	}

	/**
	 * Same routing as getCountByQuery, but it returns null when the config is missing or the query
	 * fails.
	 */
	public EventMySQLDO getLastEvent(String userId, String operatorId, String externalId, String clientIp,
			String clientMac, String clientId, String serverId, String moduleId, String eventType,
			String eventMainTarget, String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType,
			String sessionId, List eventNames, String startTime, String endTime) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(userId);
			if (bean == null) {
				return null;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getLastEvent(userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
					moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
					sessionId, eventNames, startTime, endTime, bean.getTableName());

		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	public List getLastEvents(String userId, String operatorId, String externalId, String clientIp, String clientMac,
			String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
			String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
			int rownum, List eventNames, String startTime, String endTime) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(userId);
			if (bean == null) {
				return null;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getLastEvents(userId, operatorId, externalId, clientIp, clientMac, clientId, serverId,
					moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
					sessionId, rownum, eventNames, startTime, endTime, bean.getTableName());

		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	/**
	 * Returns the string the DAO's insert yields. It returns null when the user id is empty or
	 * unconfigured, or when the write throws. EventQueueManage ignores this result.
	 */
	public String insert(EventMySQLDO event) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(event.getUserId());
			if (bean == null) {
				return null;
			}
			if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
				MsgClientLoggerFactory.getRootLogger().debug(
						"Config dao is" + bean.getDaoName() + "user id is " + event.getUserId());
			}

			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			// The table name is written onto the caller's event object rather than passed
			// separately, so the event is modified by this call.
			event.setTableName(bean.getTableName());
			return mysqlDAO.insert(event);
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	/**
	 * The page bounds are forwarded to the DAO unchanged.
	 */
	public List getAccountActionByDate(String userId, String fromDateStr, String toDateStr, int pageFristItem,
			int pageLastItem) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(userId);
			if (bean == null) {
				return null;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getAccountActionByDate(userId, fromDateStr, toDateStr, pageFristItem, pageLastItem, bean
					.getTableName());
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	/**
	 * Returns null rather than 0 when there is no config or the query fails.
	 */
	public Integer getAccountActionCount(String userId, String fromDateStr, String toDateStr) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean(userId);
			if (bean == null) {
				return null;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			return mysqlDAO.getAccountActionCount(userId, fromDateStr, toDateStr, bean.getTableName());
		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	/**
	 * Returns null for a null or empty id, or when the config lookup throws MySQLException, which
	 * is logged. Callers treat null as nothing to do. Other runtime exceptions propagate to the
	 * caller's catch.
	 */
	private MySQLConfigBean getConfigBean(String id) {
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		MySQLConfigBean bean = null;
		try {
			bean = eventDAOConfig.getDAOById(id);
		}
		catch (MySQLException e) {
			MsgClientLoggerFactory.getRootLogger().error("mysql 配置错误！", e);
		}
		return bean;
	}

	/**
	 * Only the first user id picks the DAO and table, so every id in the list is queried against
	 * that one table. An empty list throws IndexOutOfBoundsException, which the catch below
	 * returns as null.
	 */
	public List getByQuery(List userIds, String operatorId, String externalId, String clientIp, String clientMac,
			String clientId, String serverId, String moduleId, String eventType, String eventMainTarget,
			String eventMainTargetType, String eventSuppTarget, String eventSuppTargetType, String sessionId,
			List eventNames, String startTime, String endTime, String orderBy, int num) {
		EventMySQLDAO mysqlDAO = null;
		try {
			MySQLConfigBean bean = getConfigBean((String) userIds.get(0));
			if (bean == null) {
				return null;
			}
			mysqlDAO = (EventMySQLDAO) beanFactory.getBean(bean.getDaoName());

			if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
				MsgClientLoggerFactory.getRootLogger().debug("table Name is " + bean.getTableName());
			}

			return mysqlDAO.getByQuery(userIds, operatorId, externalId, clientIp, clientMac, clientId, serverId,
					moduleId, eventType, eventMainTarget, eventMainTargetType, eventSuppTarget, eventSuppTargetType,
					sessionId, eventNames, startTime, endTime, orderBy, num, bean.getTableName());

		}
		catch (Exception e) {
			MsgClientLoggerFactory.getRootLogger().error("MySQL error:", e);
		}
		return null;
	}

	public void setEventDAOConfig(MySQLDAOConfig eventDAOConfig) {
		this.eventDAOConfig = eventDAOConfig;
	}

	/**
	 * Stores the factory Spring supplies at startup for the per-call DAO lookups.
	 */
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

}
