/* Stand-in for the maker's com.alibaba.biz.command.result.Result: the outcome of a command
 * (written from this repository's callers). */
package com.alibaba.biz.command.result;

import java.util.Map;

public interface Result {
    boolean isSuccess();

    void setSuccess(boolean success);

    ResultCode getResultCode();

    void setResultCode(ResultCode resultCode);

    Object getDefaultModel();

    void setDefaultModel(Object model);

    /** named models, never null, mutable. */
    Map getModels();
}
