/*
 * Converts the engine's cameras into simple records of position, speed and type.
 */
package com.qualelin.api.navi.model;

import com.qualelin.tbt.Camera;

/**
 * 路线上的电子眼
 */
public class QualelinCamera {

    public NaviLatLng coords;
    public int speed;
    public int type;

    /**
     * Returns null for null input; otherwise one entry per camera in the same order, so an empty
     * array gives an empty array.
     */
    public static QualelinCamera[] getAllCameraForArray(Camera[] cameras) {
        if (cameras == null) {
            return null;
        }
        QualelinCamera[] result = new QualelinCamera[cameras.length];
        for (int i = 0; i < cameras.length; i++) {
            result[i] = new QualelinCamera();
            result[i].coords = new NaviLatLng(cameras[i].m_Latitude, cameras[i].m_Longitude);
            result[i].speed = cameras[i].m_CameraSpeed;
            result[i].type = cameras[i].m_CameraType;
        }
        return result;
    }
}
