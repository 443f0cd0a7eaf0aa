/*
 * Immutable outcome of an operation: a success flag plus a reason string that is normalized so it
 * is never null.
 */
package com.alipay.common.event;

import com.alibaba.common.lang.StringUtil;

public class Result {
	private final boolean result;
	private final String errorReason;

	public static Result buildSuccessResult() {
		return new Result(true, "");
	}

	public static Result buildSuccessResult(String errorReason) {
		return new Result(true, errorReason);
	}

	public static Result buildFailedResult(String errorReason) {
		return new Result(false, errorReason);
	}

	private Result(boolean result, String errorReason) {
		this.result = result;
		// Null, empty or whitespace-only reasons are replaced by the empty constant, so callers
		// can use getErrorReason without a null check.
		if (StringUtil.isBlank(errorReason)) {
			this.errorReason = StringUtil.EMPTY_STRING;
		} else {
			this.errorReason = errorReason;
		}
	}

	public boolean isSuccess() {
		return result;
	}

	public String getErrorReason() {
		return errorReason;
	}
}
