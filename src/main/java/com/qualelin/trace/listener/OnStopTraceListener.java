package com.qualelin.trace.listener;

/**
 * Both callbacks are abstract, so every implementer must handle success and failure of stopping
 * the trace.
 */
public abstract  class OnStopTraceListener {

  /**
   *  关闭轨迹服务回调函数
   */
     public abstract void onStopTraceSuccess();
     
     /**
      * 
      * @param status 服务状态码
      * @param message 错误描述
      */
     public abstract void onStopTraceFailed(int status , String message);
 


}
