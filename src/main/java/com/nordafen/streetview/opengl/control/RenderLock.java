package com.nordafen.streetview.opengl.control;

/**
 * Lazily created singleton shared by the street view and its surface. It is also the monitor that
 * tile decoding holds. active is set while the gyroscope drives the view; while locked is set,
 * touches are not handled.
 */
public class RenderLock {
    private static RenderLock instance;

    public boolean active = false;
    public boolean locked = false;

    private RenderLock() {
    }

    public static synchronized RenderLock getInstance() {
        if (instance == null) {
            instance = new RenderLock();
        }
        return instance;
    }
}
