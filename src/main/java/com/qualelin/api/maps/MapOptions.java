/*
 * Holds the settings a map starts with and moves them across a Parcel: an optional camera, a map
 * type, a logo position and eight on/off flags for layering, compass, gestures and controls. The
 * camera is set through the chained camera() call, and the other values keep their field defaults
 * and are read through getters. writeToParcel and CREATOR must stay in step. Both handle a
 * camera-present flag, then the camera's target and three floats, then the two ints, then one
 * eight-entry boolean array in a fixed flag order.
 */
package com.qualelin.api.maps;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图创建时的选项：相机、地图类型、手势与控件开关。
 */
public class MapOptions implements Parcelable {
    /** View bitmaps for every new map: key 0 the logo, 1 the compass, 2 the zoom controls. */
    public static final Map<Integer, Bitmap[]> viewBitmapMap = new HashMap<Integer, Bitmap[]>();

    /**
     * Null until camera() is called; a null camera is parcelled as just the 0 flag.
     */
    private CameraPosition camera;
    /**
     * These defaults are what a fresh MapOptions holds, including the instance createFromParcel
     * builds before it overwrites every field.
     */
    private int mapType = 1;
    private int logoPosition = 0;
    private boolean zOrderOnTop = false;
    private boolean compassEnabled = false;
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;
    private boolean scaleControlsEnabled = false;

    public MapOptions() {
    }

    public MapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public int getLogoPosition() {
        return logoPosition;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public boolean getCompassEnabled() {
        return compassEnabled;
    }

    public boolean getRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public boolean getScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean getTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean getZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public boolean getScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 so the reader knows whether the four camera values follow; with no camera
        // nothing else about it is written.
        dest.writeInt(camera != null ? 1 : 0);
        if (camera != null) {
            dest.writeParcelable(camera.target, flags);
            dest.writeFloat(camera.zoom);
            dest.writeFloat(camera.tilt);
            dest.writeFloat(camera.bearing);
        }
        dest.writeInt(mapType);
        dest.writeInt(logoPosition);
        // The flag order here is the index order createFromParcel reads back, so adding a flag
        // means extending both this array and the reader's eight-slot array.
        dest.writeBooleanArray(new boolean[] {zOrderOnTop, compassEnabled, rotateGesturesEnabled,
                scrollGesturesEnabled, tiltGesturesEnabled, zoomGesturesEnabled, zoomControlsEnabled,
                scaleControlsEnabled});
    }

    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel in) {
            MapOptions options = new MapOptions();
            // Only a 1 flag means camera values follow; they are read as target, zoom, tilt,
            // bearing, the same order as the CameraPosition constructor's arguments.
            if (in.readInt() == 1) {
                LatLng target = in.readParcelable(LatLng.class.getClassLoader());
                options.camera = new CameraPosition(target, in.readFloat(), in.readFloat(), in.readFloat());
            }
            options.mapType = in.readInt();
            options.logoPosition = in.readInt();
            // Parcel.readBooleanArray needs the stored length to equal this array's length, so 8
            // must match the number of flags written.
            boolean[] flags = new boolean[8];
            in.readBooleanArray(flags);
            options.zOrderOnTop = flags[0];
            options.compassEnabled = flags[1];
            options.rotateGesturesEnabled = flags[2];
            options.scrollGesturesEnabled = flags[3];
            options.tiltGesturesEnabled = flags[4];
            options.zoomGesturesEnabled = flags[5];
            options.zoomControlsEnabled = flags[6];
            options.scaleControlsEnabled = flags[7];
            return options;
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };
}
