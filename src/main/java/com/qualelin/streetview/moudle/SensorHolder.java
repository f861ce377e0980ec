/*
 * Keeps an Android Sensor, its SensorManager and a SensorEventListener together, so the three can
 * be passed as one object. The sensor and listener can be read back, but the manager can only be
 * set.
 */
package com.qualelin.streetview.moudle;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

//传感器管理类
public class SensorHolder {
    private Sensor sensor;
    private SensorManager sensorManager;
    private SensorEventListener listener;

    public Sensor getSensor() {
        return this.sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public void setListener(SensorEventListener listener) {
        this.listener = listener;
    }

    public void setSensorManager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }


    public SensorEventListener getListener() {
        return this.listener;
    }
}
