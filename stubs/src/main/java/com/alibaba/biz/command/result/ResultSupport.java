/* Stand-in for the maker's com.alibaba.biz.command.result.ResultSupport: plain Result holder
 * (written from this repository's callers). */
package com.alibaba.biz.command.result;

import java.util.HashMap;
import java.util.Map;

public class ResultSupport implements Result {
    private boolean    success = true;
    private ResultCode resultCode;
    private Object     defaultModel;
    private Map        models  = new HashMap();

    public ResultSupport() {
    }

    public ResultSupport(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public Object getDefaultModel() {
        return defaultModel;
    }

    public void setDefaultModel(Object defaultModel) {
        this.defaultModel = defaultModel;
    }

    public Map getModels() {
        return models;
    }
}
