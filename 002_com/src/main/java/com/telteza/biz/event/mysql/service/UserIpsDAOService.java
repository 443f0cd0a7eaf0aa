/*
 * Declares data access on user IP rows, each operation driven by an IpDO. Failures surface as
 * Spring's unchecked DataAccessException, so callers such as the believable-event recorder need
 * not catch them.
 */
package com.telteza.biz.event.mysql.service;

import com.normerix.biz.dal.extra.dataobject.IpDO;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * UserIps表的dao
 * 
 * 
 */
public interface UserIpsDAOService {

    public void insert(IpDO ipDO) throws DataAccessException;

    public void update(IpDO ipDO) throws DataAccessException;

    public void delete(IpDO ipDO) throws DataAccessException;

    public List select(IpDO ipDO) throws DataAccessException;

    public long count(IpDO ipDO) throws DataAccessException;

    public IpDO getLastest(IpDO ipDO) throws DataAccessException;
}
