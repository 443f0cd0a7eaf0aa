/*
 * Declares a serializable action outcome made of a result code, a success flag and a set of
 * reasons.
 */
package com.normerix.biz.common.ioc.result;

import com.alibaba.biz.command.result.ResultCode;

import java.io.Serializable;
import java.util.Set;

public interface ActionResult extends Serializable {

    ResultCode getResultCode();

    boolean isSuccess();

    Set getReasons();
}
