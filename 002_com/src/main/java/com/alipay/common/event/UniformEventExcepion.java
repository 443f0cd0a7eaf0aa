/*
 * Checked exception for a failed event send, with the four usual Exception constructors;
 * publishUniformEvent(List) declares it, so callers must catch or rethrow it.
 */
package com.alipay.common.event;

/**
 * UniformEvent消息发送失败的异常
 * 
 */
public class UniformEventExcepion extends Exception {

  private static final long serialVersionUID = -924833672929846534L;

  public UniformEventExcepion() {

  }

  public UniformEventExcepion(String message) {
    super(message);
  }

  public UniformEventExcepion(String message, Throwable cause) {
    super(message, cause);
  }

  public UniformEventExcepion(Throwable cause) {
    super(cause);
  }

}
