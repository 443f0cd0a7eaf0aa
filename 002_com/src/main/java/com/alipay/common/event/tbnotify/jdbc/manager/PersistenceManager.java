/*
 * Contract for storing a message entity, reporting success as a boolean, and exposing its Session.
 */
package com.alipay.common.event.tbnotify.jdbc.manager;

import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.persistent.Session;

public interface PersistenceManager {

	public boolean add(MessageEntity msgEntity);
	
	public Session getSession();

}
