/*
 * A process-wide singleton that registers itself for the orientation sensor and passes each
 * reading's first three values to every listener as azimuth, pitch and roll. Listeners can be
 * added or removed whether or not the sensor is started; they receive readings only while it is
 * started. The copy-on-write list lets a listener unregister during dispatch without breaking the
 * loop.
 */
package com.nordafen.library.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.nordafen.plugin.IMPluginManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 方向传感器：把方位角、俯仰角、横滚角分发给登记的监听者。
 */
public class SensorHelper implements SensorEventListener {

    public interface SensorHelperListener {
        void sensorChanged(float azimuth, float pitch, float roll);
    }

    private static SensorHelper sInstance;

    private final CopyOnWriteArrayList<SensorHelperListener> mListeners = new CopyOnWriteArrayList<SensorHelperListener>();

    private boolean mStarted;

    public static synchronized SensorHelper getInstance() {
        if (sInstance == null)
            sInstance = new SensorHelper();
        return sInstance;
    }

    private SensorManager getSensorManager() {
        Context context = IMPluginManager.getApplication();
        // Returns null when no application context is available; startSensor then does nothing and
        // stopSensor skips the unregister.
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * @param rate 采样频率，SensorManager.SENSOR_DELAY_* 之一
     */
    @SuppressWarnings("deprecation")
    public void startSensor(int rate) {
        // mStarted is true only after registerListener succeeds, so a failed start can be retried.
        // A second start while running is ignored, even with a different rate.
        if (mStarted)
            return;
        SensorManager sm = getSensorManager();
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null)
            mStarted = sm.registerListener(this, sensor, rate);
    }

    public void stopSensor() {
        if (!mStarted)
            return;
        SensorManager sm = getSensorManager();
        if (sm != null)
            sm.unregisterListener(this);
        // Cleared even when the manager is unavailable, so a later start registers again.
        mStarted = false;
    }

    public void registerSensorListener(SensorHelperListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets one call per reading.
        if (listener != null && !mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterSensorListener(SensorHelperListener listener) {
        mListeners.remove(listener);
    }

    public void stopAndUnregisterAll() {
        stopSensor();
        // The sensor is stopped before the list is cleared, so no reading reaches a listener after
        // this call.
        mListeners.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        for (SensorHelperListener listener : mListeners) {
            listener.sensorChanged(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
