package com.nordafen.streetview.opengl.module;

import android.view.View;

import com.qualelin.streetview.station.Marker2;

/**
 * A marker as drawn in the panorama: type 0 is a view placed through an annotation, any other type
 * a bitmap overlay. engineId is the annotation or overlay id the engine gave it.
 */
public class MarkViewModule {
    private long engineId;
    private int type;
    private View view;
    private Marker2 station;
    private Object content;

    public MarkViewModule() {
    }

    public long getEngineId() {
        return this.engineId;
    }

    public void setEngineId(long engineId) {
        this.engineId = engineId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public View getView() {
        return this.view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Marker2 getStation() {
        return this.station;
    }

    public void setStation(Marker2 station) {
        this.station = station;
    }

    public Object getContent() {
        return this.content;
    }
}
