/*
 * Tracks which persistence operation an object needs and which fields have changed since it was
 * loaded. A new object starts as an insert. After loadComplete it becomes an update candidate,
 * which only counts once addModifiedField has recorded some field. Calling delete overrides either
 * state, and isNeedPersistence is true if any of the three checks passes.
 */
package com.normerix.biz.common.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 提供自动持久化支持。
 */
public class BaseAutoPersistenceObject implements AutoPersistenceSupport,
		Serializable {

	private static final long serialVersionUID = 3258134669504557109L;

	private static final int NONE = 0;

	private static final int INSERT = 1;

	private static final int UPDATE = 2;

	private static final int DELETE = 3;

	/** 被修改过的字段名。 */
	protected Set<String> modifiedFields;

	// 默认为NONE
	private int persistenceType = NONE;

	/**
	 * 默认构造函数
	 */
	public BaseAutoPersistenceObject() {
		this.modifiedFields = new HashSet<String>();
		// Overrides the NONE field default, so every freshly built object is treated as a new row
		// until loadComplete is called.
		this.persistenceType = INSERT;
	}

	public boolean isInsert() {
		return persistenceType == INSERT;
	}

	public boolean isUpdate() {
		// An UPDATE object with no recorded changes is skipped, so isNeedPersistence returns false
		// for it.
		return persistenceType == UPDATE && !modifiedFields.isEmpty();
	}

	public boolean isDelete() {
		return persistenceType == DELETE;
	}

	/**
	 * 标识对象需要Delete
	 */
	public void delete() {
		this.persistenceType = DELETE;
	}

	public Set<String> getModifiedFields() {
		return Collections.unmodifiableSet(modifiedFields);
	}

	public boolean isFieldModified(String fieldName) {
		return modifiedFields.contains(fieldName);
	}

	public void loadComplete() {
		// The set is cleared before switching to UPDATE, so field setters called during loading do
		// not count as changes.
		modifiedFields.clear();
		persistenceType = UPDATE;
	}

	protected void addModifiedField(String fieldName) {
		if (fieldName != null) {
			modifiedFields.add(fieldName);
		}
	}

	public boolean isNeedPersistence() {
		return this.isInsert() || this.isUpdate() || this.isDelete();
	}

	public void setModifiedFields(Set<String> modifiedFields) {
		this.modifiedFields = modifiedFields;
	}

}
