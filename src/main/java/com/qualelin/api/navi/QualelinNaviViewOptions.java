/*
 * Holds the navigation view settings as fields with defaults, read through getters. In this class
 * only night mode, tilt and cross display have setters, and the eagle-eye position is set directly
 * on public fields. No value is checked when it is set, so whatever is given comes back unchanged
 * from the getter. All other settings keep the defaults given at their declarations.
 */
package com.qualelin.api.navi;

import android.graphics.Bitmap;

import com.qualelin.api.navi.model.RouteOverlayOptions;

/**
 * 导航界面的设置项
 */
public class QualelinNaviViewOptions {

    /** 鹰眼位置（像素），-1 表示使用默认位置 */
    public int eagleEyePositionX = -1;
    /**
     * Public fields, so callers assign them directly; -1 on either axis keeps the default
     * position.
     */
    public int eagleEyePositionY = -1;

    private boolean naviNight = false;
    /**
     * Default camera: tilt 60 and zoom 18.
     */
    private int tilt = 60;
    private float zoom = 18;
    /**
     * Stored as a boxed Boolean, while isCrossDisplayShow unboxes it to return a plain boolean.
     */
    private Boolean crossDisplayShow = true;
    private boolean laneInfoShow = true;
    private boolean autoDrawRoute = true;
    private boolean autoChangeZoom = false;
    private boolean compassEnabled = true;
    private boolean trafficBarEnabled = true;
    private boolean trafficLayerEnabled = true;
    private boolean trafficLine = true;
    private boolean layoutVisible = true;
    private boolean zoomLayoutVisible = true;
    private boolean routeListButtonShow = true;
    /**
     * The eagle-eye map is off by default, unlike most of the switches here, which start on.
     */
    private boolean eagleEyeEnabled = false;
    private boolean dirNaviMode = false;
    private boolean showNaviUpMode = true;
    private boolean screenAlwaysBright = true;
    private boolean cameraInfoUpdateEnabled = true;
    private boolean monitorCameraEnabled = true;
    private boolean reCalculateRouteForYaw = true;
    private long lockMapDelayed = 5000;
    /**
     * Both at 0.5 puts the car marker in the middle of the map, horizontally and vertically.
     */
    private double mapCenterX = 0.5;
    private double mapCenterY = 0.5;
    private int naviViewTopic = 0;
    /**
     * The bitmaps and routeOverlayOptions start null; for the route overlay, null means the
     * default style.
     */
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private Bitmap wayPointBitmap;
    private Bitmap monitorCameraBitmap;
    private RouteOverlayOptions routeOverlayOptions;

    public boolean isNaviNight() {
        return naviNight;
    }

    public void setNaviNight(boolean naviNight) {
        this.naviNight = naviNight;
    }

    public int getTilt() {
        return tilt;
    }

    /**
     * Stored as given with no range check.
     */
    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isCrossDisplayShow() {
        return crossDisplayShow;
    }

    public void setCrossDisplayShow(Boolean crossDisplayShow) {
        this.crossDisplayShow = crossDisplayShow;
    }

    public boolean isLaneInfoShow() {
        return laneInfoShow;
    }

    public boolean isAutoDrawRoute() {
        return autoDrawRoute;
    }

    public boolean isAutoChangeZoom() {
        return autoChangeZoom;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isTrafficBarEnabled() {
        return trafficBarEnabled;
    }

    public boolean isTrafficLayerEnabled() {
        return trafficLayerEnabled;
    }

    public boolean isTrafficLine() {
        return trafficLine;
    }

    public boolean isLayoutVisible() {
        return layoutVisible;
    }

    public boolean isZoomLayoutVisible() {
        return zoomLayoutVisible;
    }

    public boolean isRouteListButtonShow() {
        return routeListButtonShow;
    }

    public boolean isEagleEyeEnabled() {
        return eagleEyeEnabled;
    }

    public boolean isDirNaviMode() {
        return dirNaviMode;
    }

    public boolean isShowNaviUpMode() {
        return showNaviUpMode;
    }

    public boolean isScreenAlwaysBright() {
        return screenAlwaysBright;
    }

    public boolean isCameraInfoUpdateEnabled() {
        return cameraInfoUpdateEnabled;
    }

    public boolean isMonitorCameraEnabled() {
        return monitorCameraEnabled;
    }

    public boolean isReCalculateRouteForYaw() {
        return reCalculateRouteForYaw;
    }

    public long getLockMapDelayed() {
        return lockMapDelayed;
    }

    /** 车标在地图上的横向位置（屏幕宽度的比例） */
    public double getMapCenterX() {
        return mapCenterX;
    }

    /** 车标在地图上的纵向位置（屏幕高度的比例） */
    public double getMapCenterY() {
        return mapCenterY;
    }

    /** 导航界面主题：0、1、2 */
    public int getNaviViewTopic() {
        return naviViewTopic;
    }

    public Bitmap getStartPointBitmap() {
        return startPointBitmap;
    }

    public Bitmap getEndPointBitmap() {
        return endPointBitmap;
    }

    public Bitmap getWayPointBitmap() {
        return wayPointBitmap;
    }

    public Bitmap getMonitorCameraBitmap() {
        return monitorCameraBitmap;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return routeOverlayOptions;
    }
}
