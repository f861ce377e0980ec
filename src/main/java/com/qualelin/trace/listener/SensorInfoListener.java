package com.qualelin.trace.listener;

/**
 * The only method, so one implementation receives every sensor type and state through this single
 * call.
 */
public interface SensorInfoListener {
    /**
     *
     * 传感器监听
     * @param type 传感器类型
     * @param dirState 传感器状态
     */
    public void sensorInfo(final int type, final int dirState);
}
