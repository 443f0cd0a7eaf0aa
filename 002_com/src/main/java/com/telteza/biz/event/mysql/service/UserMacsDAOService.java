/*
 * Declares data access on user MAC rows, each operation taking a MacDO. Errors arrive as Spring's
 * unchecked DataAccessException, which the believable-event recorder does not catch.
 */
package com.telteza.biz.event.mysql.service;

import com.normerix.biz.dal.extra.dataobject.MacDO;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * UserMacs表的dao
 * 
 * 
 */
public interface UserMacsDAOService {
    public void insert(MacDO macDO) throws DataAccessException;

    public void update(MacDO macDO) throws DataAccessException;

    public void delete(MacDO macDO) throws DataAccessException;

    public List select(MacDO macDO) throws DataAccessException;

    public long count(MacDO macDO) throws DataAccessException;

    public MacDO getLastest(MacDO macDO) throws DataAccessException;

}
