/*
 * Bundles a handler, context, duration, callback and surface view given at construction, plus an
 * enabled flag; only duration and enabled can change afterwards.
 */
package com.nordafen.streetview.opengl.control;

import android.content.Context;
import android.os.Handler;

import com.nordafen.streetview.opengl.engine.GLStreeSufaceView;
import com.nordafen.streetview.opengl.listener.GLStreetVieCallBack;

public class ViewConfig {
    private Handler handler;
    private Context context;
    private long duration;
    /**
     * Starts true and stays so until setEnabled is called, since the constructor does not take it.
     */
    private boolean enabled = true;
    private GLStreetVieCallBack callback;
    private GLStreeSufaceView surfaceView;

    public ViewConfig(Handler handler, Context context, long duration, GLStreetVieCallBack callback, GLStreeSufaceView streetViewSurfaceView) {
        this.handler = handler;
        this.context = context;
        this.duration = duration;
        this.callback = callback;
        this.surfaceView = streetViewSurfaceView;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Replaces the value given to the constructor; nothing here checks it, so zero or negative
     * values are stored as they are.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public GLStreeSufaceView getSurfaceView() {
        return this.surfaceView;
    }

    public long getDuration() {
        return this.duration;
    }

    public GLStreetVieCallBack getCallback() {
        return this.callback;
    }
}
