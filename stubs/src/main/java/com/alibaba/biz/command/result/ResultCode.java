/* Stand-in for the maker's com.alibaba.biz.command.result.ResultCode: result code constants, open to subclasses that
 * add their own with create() (written from this repository's callers). */
package com.alibaba.biz.command.result;

import com.alibaba.common.lang.enumeration.IntegerEnum;

public class ResultCode extends IntegerEnum {
    private static final long serialVersionUID = 1L;

    public static final ResultCode SUCCESS         = (ResultCode) create();

    public static final ResultCode GENERIC_FAILURE = (ResultCode) create();
}
