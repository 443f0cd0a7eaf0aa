/*
 * Declares the MAC index operations: processing a MAC and user index record, directly or from a
 * queue, storing and fetching it by MAC and user, and finding which users used a MAC in a time
 * range.
 */
package com.telteza.biz.event.mysql.service;

import com.telteza.biz.event.mysql.config.MySQLException;
import com.normerix.biz.dal.extra.dataobject.MacIndexDO;

import java.util.Date;
import java.util.List;

public interface MacIndexService {
    public void processMacUserIndex(MacIndexDO macIndex);

    public void processQueueMacIndex(MacIndexDO macIndex) throws MySQLException;

    public void insertMacIndex(MacIndexDO macIndex) throws MySQLException;

    public void updateMacIndex(MacIndexDO macIndex) throws MySQLException;

    public MacIndexDO selectMacIndex(String mac, String userId) throws MySQLException;

    public List getUserIdByMac(String mac, Date begin, Date end);

    public int getUserCountByMac(String mac, String begin, String end);

}
