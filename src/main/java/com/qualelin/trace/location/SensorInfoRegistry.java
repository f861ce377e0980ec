/*
 * Singleton that listens to the gyroscope. The sensor is registered once, and only after both
 * attach (a SensorManager) and register (at least one listener) have happened, in either order.
 * Each event goes to TraceJni. Listeners hear only when the turn state computed from the z axis
 * changes.
 */
package com.qualelin.trace.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.qualelin.trace.engine.TraceJni;
import com.qualelin.trace.listener.SensorInfoListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 陀螺仪转向信息：每个采样送入驾驶行为统计，转向状态（0 直行，1 左转，2 右转）变化时通知监听者。
 * 有了 Context（LocationProvider 创建时）并且有监听者后才注册传感器。
 */
public class SensorInfoRegistry implements SensorEventListener {
    /** 绕 z 轴角速度超过该值（rad/s）视为转向。 */
    private static final float TURN_RATE = 0.3f;
    private static SensorInfoRegistry instance;
    /**
     * Copy-on-write lets onSensorChanged iterate without the lock while register adds listeners.
     */
    private final List<SensorInfoListener> listeners = new CopyOnWriteArrayList<SensorInfoListener>();
    private SensorManager sensorManager;
    private boolean registered = false;
    private int dirState = 0;

    public static synchronized SensorInfoRegistry getInstance() {
        if (instance == null) {
            instance = new SensorInfoRegistry();
        }
        return instance;
    }

    /**
     * Keeps the first SensorManager it gets. Later contexts only retry the start.
     */
    synchronized void attach(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        startIfNeeded();
    }

    public synchronized void register(SensorInfoListener listener) {
        // Null and duplicate listeners are not added, but the start is still retried.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        startIfNeeded();
    }

    private void startIfNeeded() {
        // If registerListener returned false, or the device has no gyroscope, registered stays
        // false. The next attach or register then tries again.
        if (registered || sensorManager == null || listeners.isEmpty()) {
            return;
        }
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            registered = sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The event timestamp is in nanoseconds, so dividing by 1,000,000 gives milliseconds.
        TraceJni.statisticsSetSensorInfo(event.timestamp / 1000000, event.sensor.getType(), x, y, z);
        // z = 0.5 gives 1, z = -0.5 gives 2, and z = 0.1 gives 0. A value exactly ±0.3 counts as
        // 0.
        int state = z > TURN_RATE ? 1 : (z < -TURN_RATE ? 2 : 0);
        // dirState starts at 0, so going straight at startup is never reported. Only a change is.
        if (state != dirState) {
            dirState = state;
            for (SensorInfoListener listener : listeners) {
                listener.sensorInfo(event.sensor.getType(), state);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
