/*
 * Implements Queue by passing every call straight to a private HashMap, so it behaves as an
 * unsynchronized key-value map rather than a first-in-first-out queue. size also logs the current
 * count at debug level before returning it.
 */
package com.telteza.biz.event.mysql;

import com.alipay.common.event.logger.MsgClientLoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CacheQueue implements Queue {

	/**
	 * Backing map for every method. It accepts one null key and null values, and entrySet, keySet
	 * and values hand back live views of it, so changes through those views change this map.
	 */
	private Map queue = new HashMap();

	public void clear() {
		queue.clear();
	}

	public boolean containsKey(Object key) {
		return queue.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return queue.containsValue(value);
	}

	public Set entrySet() {
		return queue.entrySet();
	}

	public Object get(Object key) {
		return queue.get(key);
	}

	public boolean isEmpty() {
		return queue.isEmpty();
	}

	public Set keySet() {
		return queue.keySet();
	}

	public Object put(Object key, Object value) {
		return queue.put(key, value);
	}

	public void putAll(Map t) {
		queue.putAll(t);
	}

	public Object remove(Object key) {
		return queue.remove(key);
	}

	public int size() {
		if (MsgClientLoggerFactory.getRootLogger().isDebugEnabled()) {
			MsgClientLoggerFactory.getRootLogger().debug("queue size " + queue.size());
		}
		return queue.size();
	}

	public Collection values() {
		return queue.values();
	}

}
