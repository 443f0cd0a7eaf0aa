/*
 * Contract for keeping events locally, listing them back and deleting them.
 */
package com.alipay.common.event;

import java.util.List;

public interface LocalEventStore {
	boolean store(UniformEvent event) throws Exception;
	List<UniformEvent> recover();
	void delete(UniformEvent event);
	
}
