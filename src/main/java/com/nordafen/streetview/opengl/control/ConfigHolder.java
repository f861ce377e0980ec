package com.nordafen.streetview.opengl.control;

/**
 * Lazily created singleton shared by the street view surfaces.
 */
public class ConfigHolder {
    private static ConfigHolder instance;

    private ConfigHolder() {
    }

    public static synchronized ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }
}
