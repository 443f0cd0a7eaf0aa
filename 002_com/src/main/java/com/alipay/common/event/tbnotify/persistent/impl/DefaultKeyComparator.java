/*
 * Serializable comparator whose compare ignores both arguments and returns 1 for every pair.
 */
package com.alipay.common.event.tbnotify.persistent.impl;

import java.io.Serializable;
import java.util.Comparator;

public class DefaultKeyComparator implements Comparator<Object>, Serializable {
	static final long serialVersionUID = 3040398903845893854L;

	@Override
	public int compare(Object o1, Object o2) {
		return 1;
	}
}
