/*
 * Declares a minimal keyed store: put, get and remove by key, plus size, an emptiness check and
 * the key set.
 */
package com.telteza.biz.event.mysql;

import java.util.Set;


public interface Queue {
	
    public Object put(Object key, Object value);
    
    public int size();
    
    public boolean isEmpty();
    
    public Set keySet();
    
    public Object remove(Object key);
    
    
    public Object get(Object key);

}
