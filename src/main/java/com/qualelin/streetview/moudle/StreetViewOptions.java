/*
 * Settings for the street view: an on/off switch, cache size, scale, page size, start position and
 * zoom, city and road names, an Android Context, a request type and a TruevisionHook. The enabled,
 * cacheSize, scale and pageSize fields are public, so direct writes and setter calls change the
 * same value.
 */
package com.qualelin.streetview.moudle;

import android.content.Context;

import com.qualelin.streetview.common.RequestType;
import com.qualelin.streetview.truevision.TruevisionHook;

//街景选项
public class StreetViewOptions {
    /**
     * Defaults are disabled, cacheSize 100, scale 1 and pageSize 20; the setters accept any int,
     * including zero or negative values.
     */
    public boolean enabled = false;//是否打开街景
    public int cacheSize = 100;
    public int scale = 1;
    public int pageSize = 20;
    /**
     * Longitude, latitude and zoom level start at 0 until set.
     */
    private double longitude, latitude;
    private int zoomLevel;
    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setZoomLevel(int z) {
        this.zoomLevel = z;
    }


    private String cityName, roadName;
    /**
     * context, trueVision and requestType start null, so callers of their getters must handle null
     * until setContext or setRequestType has run.
     */
    private Context context = null;

    public void setContext(Context context) {
        this.context = context;
    }


    private TruevisionHook trueVision = null;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public TruevisionHook getTrueVision() {
        return this.trueVision;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    public Context getContext() {
        return this.context;
    }

    public String getRoadName() {
        return this.roadName;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    public int getScale() {
        return this.scale;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    private RequestType requestType;

    public RequestType getRequestType() {
        return this.requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }
}
