/*
 * Folds the non-normal header positions into three exception kinds, so the plain and the string
 * form of each position map to the same type.
 */
package com.alipay.common.event.tbnotify.domain;

public enum ExceptionType {
	DLQ,
	IGNORE,
	EXPIRED;
	
	public static ExceptionType parseHeaderPos(final HeaderPos headerPos) {
		if (headerPos == null) {
			throw new NullPointerException("Null headerPos");
		}
		ExceptionType exceptionType = null;
		// NORMAL and NORMAL_STR reach the default branch and throw IllegalArgumentException,
		// because a normal position has no exception kind.
		switch (headerPos) {
			case DLQ : 
			case DLQ_STR : exceptionType = DLQ; break;
			case IGNORE : 
			case IGNORE_STR : exceptionType = IGNORE; break;
			case EXPIRED : 
			case EXPIRED_STR : exceptionType = EXPIRED; break;
			default : throw new IllegalArgumentException("异常类型错误，不能为：" + (headerPos != null ? headerPos.name() : headerPos));
		}
		return exceptionType;
	}
}
