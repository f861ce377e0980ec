/*
 * Plain holder pairing one camera with its panorama station. DMImgView.setDataSource reads both
 * and returns early if either is null.
 */
package com.qualelin.streetview.dmi;

import com.qualelin.streetview.moudle.Camera2;
import com.qualelin.streetview.moudle.StationInfoEx;

public class StationHolder {
    private Camera2 camera;
    private StationInfoEx panorama;
    private boolean live = false;

    public Camera2 getCamera() {
        return camera;
    }

    public void setCamera(Camera2 camera) {
        this.camera = camera;
    }

    public void setPanorama(StationInfoEx panorama) {
        this.panorama = panorama;
    }

    public StationInfoEx getPanorama() {
        return panorama;
    }

}
