package com.qualelin.trace.listener;

/**
 * Implementers must supply onTraceCallback; it is the only way to receive the status code and
 * message from starting a trace.
 */
public abstract  class OnStartTraceListener {

  /**
   *  开启轨迹服务的回调函数
   * @param status 状态码
   * @param message 开启轨迹的描述
   */
 public abstract void onTraceCallback(int status,String message);
 

}
