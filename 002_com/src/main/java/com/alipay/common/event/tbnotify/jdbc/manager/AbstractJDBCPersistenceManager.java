/*
 * Stores message entities through a Session. add stamps the creation and delivery fields, attaches
 * a temporary priority property, then hands the entity to the subclass's innerAdd. Failures are
 * logged and reported as false rather than thrown, and elapsed time is logged at debug level.
 */
package com.alipay.common.event.tbnotify.jdbc.manager;

import com.alibaba.common.lang.StringUtil;
import com.alipay.common.event.logger.MsgClientLoggerFactory;
import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.domain.normal.BaseNormalMessageEntity;
import com.alipay.common.event.tbnotify.persistent.Session;
import com.taobao.notify.common.config.ConfigFactory;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

public abstract class AbstractJDBCPersistenceManager implements PersistenceManager {
    
    protected Session session;
    
    @Override
    public Session getSession() {
        return session;
    }
    
    public AbstractJDBCPersistenceManager(Session session)throws SQLException{
        this.session = session;
    }
    
    
    protected abstract MessageEntity innerAdd(MessageEntity msgEntity) throws DataAccessException;
    
	@Override
	public boolean add(MessageEntity msgEntity) {
		// One timestamp serves for creation, last delivery and next delivery. For example, a
		// startTime of 1000 gives a nextDeliverTime of 16000, 15 seconds later.
		final long startTime = System.currentTimeMillis();
		try {
			msgEntity.setGMTCreate(startTime);
			msgEntity.setDeliveryCount((short)0);
			msgEntity.setGMTLastDelivery(startTime);
			if(msgEntity instanceof BaseNormalMessageEntity){
			    ((BaseNormalMessageEntity)msgEntity).setNextDeliverTime(startTime + 15*1000);
			}
			
			try{
			    //a non-default priority is stored as a temporary user property
			    if(msgEntity.getPriority() != ConfigFactory.getMessagePriorityConfig().getDefaultPriority()){
			        msgEntity.getUserDefinedProperties().put("notify.priority",String.valueOf(msgEntity.getPriority()));
			    }
			    
			    // msgEntity is reassigned here. When innerAdd returns normally, the finally below
			    // acts on the returned entity; when it throws, it acts on the original one.
			    msgEntity = innerAdd(msgEntity);
                
            }finally{
                // Runs whether or not innerAdd fails, so the priority property is taken off even
                // when storing fails.
                msgEntity.getUserDefinedProperties().remove("notify.priority");
            }
        
			return true;
		} catch (Exception e) {
			String localDSId = msgEntity.getUserDefinedProperties().get("^localDSId$");
			StringBuilder msg = new StringBuilder("存储消息失败.");
			if(StringUtil.isNotBlank(localDSId)){
				msg.append("本地数据源标识为: ");
				msg.append(localDSId);
			}
			MsgClientLoggerFactory.getRootLogger().error(msg.toString(), e);
			return false;
		} finally {
			// Timing is logged after both success and failure.
			if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
				long opTime = System.currentTimeMillis() - startTime;
				MsgClientLoggerFactory.getRootLogger().debug("存储消息耗时:" + opTime + "ms");
			}
		}

	}

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		return true;
	}
    
    

}
