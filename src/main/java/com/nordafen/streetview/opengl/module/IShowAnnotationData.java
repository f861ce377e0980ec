package com.nordafen.streetview.opengl.module;

/**
 * An annotation anchor in the panorama, by yaw and pitch in degrees. The engine reads the fields by
 * name and reports the anchor's screen position back through requestAnnotation with this id.
 */
public class IShowAnnotationData {
    private float yaw;
    private float pitch;
    private int id;

    public IShowAnnotationData() {
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setId(int id) {
        this.id = id;
    }
}
