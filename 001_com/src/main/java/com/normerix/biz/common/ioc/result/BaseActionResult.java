/*
 * Holds a mutable result code and a set of reason codes for an action's outcome. Success is worked
 * out from the code rather than stored. The reason set starts empty, and addReason ignores null
 * entries.
 */
package com.normerix.biz.common.ioc.result;

import com.alibaba.biz.command.result.ResultCode;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;

public class BaseActionResult implements ActionResult {

    private static final long serialVersionUID = 2926630463233051652L;

    private ResultCode        resultCode;

    private Set               reasons          = new HashSet();

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        // The check uses reference identity, so a null code or any other code counts as failure.
        return resultCode == ResultCode.SUCCESS;
    }

    public Set getReasons() {
        return reasons;
    }

    public void addReason(ResultCode reason) {
        if (reason != null) {
            reasons.add(reason);
        }
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
