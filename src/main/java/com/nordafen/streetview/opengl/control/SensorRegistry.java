/*
 * A lazily created singleton that tracks two things: the SensorManager and SensorHolder pair whose
 * listener is active, and an id for each registered station object. Registering a listener first
 * tears down every earlier one, so the registry holds at most one pair at a time.
 */
package com.nordafen.streetview.opengl.control;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.qualelin.streetview.station.Marker2;
import com.qualelin.streetview.moudle.SensorHolder;

import java.util.HashMap;
import java.util.Map;

public class SensorRegistry {
    private static SensorRegistry instance;
    private Map<SensorManager, SensorHolder> listeners = new HashMap<>();
    private Map<Object, Long> stationIds = new HashMap<>();

    private SensorRegistry() {
    }

    public static SensorRegistry getInstance() {
        if (instance == null) {
            synchronized (SensorRegistry.class) {
                if (instance == null) {
                    instance = new SensorRegistry();
                }
            }
        }

        return instance;
    }

    public void registerStation(long id, Marker2 station) {
        // The station object is the key, so registering the same station again replaces its id
        // rather than adding an entry.
        this.stationIds.put(station, Long.valueOf(id));
    }

    public void registerListener(SensorManager manager, SensorHolder holder) {
        this.unregisterAll();
        this.listeners.put(manager, holder);
    }

    public void unregister(Object station) {
        if (station != null) {
            this.stationIds.remove(station);
        }
    }

    public void unregisterAll() {
        for (SensorManager manager : this.listeners.keySet()) {
            if (manager != null) {
                SensorHolder holder = this.listeners.get(manager);
                if (holder != null) {
                    SensorEventListener listener = holder.getListener();
                    // The listener is unregistered only when the holder has a sensor, but the map
                    // is cleared afterwards either way.
                    if (holder.getSensor() != null) {
                        manager.unregisterListener(listener);
                    }
                }
            }
        }

        this.listeners.clear();
    }

    public void clearStations() {
        this.stationIds.clear();
    }
}
