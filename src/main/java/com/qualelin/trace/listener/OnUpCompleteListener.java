package com.qualelin.trace.listener;

/**
 * All four callbacks are abstract, so every implementer must handle the start count, progress, end
 * and failure of an upload.
 */
public abstract class OnUpCompleteListener {
  
  
   /**
    *   上报轨迹开始的回调
    * @param count
    *  上报轨迹的总条数
    */
    public abstract void startUp(int count);
    /**
     *  当前进度的回调
     * @param process
     *  当前的进度
     */
    public abstract void process(int process);
    /**
     * 上报结束的回调
     */
    public abstract void endUp();
    
    /**
     * 上报出错回调
     * @param status
     *   错误码
     * @param msg
     *   此次上报的错误信息
     */
    public abstract void failure(int status,String msg);
}
