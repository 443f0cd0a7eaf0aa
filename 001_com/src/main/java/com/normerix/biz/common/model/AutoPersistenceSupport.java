/*
 * Declares how an object reports a pending insert, update or delete, tracks its modified fields,
 * and is marked as loaded.
 */
package com.normerix.biz.common.model;

import java.util.Set;

public interface AutoPersistenceSupport {

	public boolean isInsert();

	public boolean isUpdate();

	public boolean isDelete();

	public boolean isNeedPersistence();

	public void delete();

	public Set getModifiedFields();

	public boolean isFieldModified(String fieldName);

	public void loadComplete();

}
