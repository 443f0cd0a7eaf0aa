/*
 * Provides the innerAdd step for AbstractJDBCPersistenceManager. It saves the entity through the
 * session and returns that same entity, so the fields add stamped are the ones saved.
 */
package com.alipay.common.event.tbnotify.jdbc.manager;

import com.alipay.common.event.tbnotify.domain.MessageEntity;
import com.alipay.common.event.tbnotify.persistent.Session;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

public class DeletableJDBCPersistenceManager extends AbstractJDBCPersistenceManager {

    public DeletableJDBCPersistenceManager(Session session)throws SQLException {
        super(session);
    }

    @Override
    protected MessageEntity innerAdd(MessageEntity msgEntity) throws DataAccessException{
        // A DataAccessException from save propagates to add, which logs it and returns false.
        session.save(msgEntity);

        return msgEntity;
    }

}
