package com.nordafen.streetview.opengl.module;

/**
 * One road arrow of a panorama. The view writes the arrow's direction with setDegree and its
 * index (1 front, 2 back, i + 3 intersection i) with setIndex; the engine side reads the same two
 * values as bearing and type, and the index comes back from OverlayManager.findValue. The id is the
 * native overlay id, -2 until the arrow has been added to the engine.
 */
public class ArrowOverlay {
    private int id;
    private double bearing;
    private int type;

    public ArrowOverlay() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDegree(double degree) {
        this.bearing = degree;
    }

    public double getBearing() {
        return this.bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public void setIndex(int index) {
        this.type = index;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }

    /**
     * The native overlay id, which is what is removed by message 1013.
     */
    public int getYaw() {
        return this.id;
    }
}
