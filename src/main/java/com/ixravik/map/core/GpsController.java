/*
 * Connects location updates to the map's my-location layer. It is registered as the map's
 * LocationSource, receives locator status callbacks, and keeps the GPS button state, the map's
 * my-location type and the marker style matched. setGpsListener() needs an available controller;
 * after activate() hands over a listener, callback() forwards each new Location to it.
 * doLocation() and callback() share the doLocation flag and progress dialog: the first shows the
 * dialog when no fix is known, the second closes it and moves the camera when one arrives.
 * splashyLocate lets only the first fix move and zoom the camera.
 */
package com.ixravik.map.core;

import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.view.View;

import com.nordafen.library.Callback;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.Projection;
import com.ixravik.map.R;
import com.ixravik.map.location.Locator;
import com.ixravik.map.widget.GPSButton;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.LocationSource;
import com.qualelin.api.maps.MapView;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.MyLocationStyle;

import unnamed.LoadingDialog;
import unnamed.LocationProvider;

public class GpsController implements Callback<Locator.Status>, LocationSource{

    private IMMap mapContainer;
    /**
     * Created on first need by doLocation() and reused afterwards. It is set to null only when a
     * fix was already known as the delayed task ran.
     */
    private LoadingDialog progressDlg;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private MapView mapView;
    /**
     * Read once in the constructor. setGpsState() and getGpsState() check it for null.
     */
    private GPSButton gpsButton;
    private boolean tokenReported = false;
    /**
     * True until the first successful fix in callback(), which then recenters and zooms once.
     */
    private boolean splashyLocate = true;
    /**
     * Marks a locate request that is waiting for a fix. The delayed task in doLocation() sets it;
     * callback() clears it on the next fix, and cancelling the dialog clears it too.
     */
    private boolean doLocation = false;
    /**
     * Read by animToGPSLocationCenter() to decide whether the overlay manager shows position
     * details.
     */
    private boolean isNeedShowGpsDetail = false;
    public GpsController(final IMMap mapContainer) {
        this.mapContainer = mapContainer;
        this.mapView = mapContainer.getMapView();
        this.gpsButton = mapContainer.getGpsBtnView();
    }

    public void setGpsListener() {
        // Each line calls getMapController() on the container, so the controller must already
        // exist. Type 1 with the locked icon is the same state resumeGpsState() applies to
        // unlocked buttons.
        mapContainer.getMapController().setLocationSource(this);// 设置定位监听
        mapContainer.getMapController().setMyLocationEnabled(true);// 可触发定位并显示当前位置
        mapContainer.getMapController().setMyLocationType(1);
        setMyLocStyle(true);
    }

    public GPSButton getGpsButton() {
        return gpsButton;
    }

    public void resetGpsState() {
        mapContainer.getMapController().isMyLocationEnabled();
        mapContainer.getMapController().setMyLocationEnabled(true);// 可触发定位并显示当前位置
        mapContainer.getMapController().setMyLocationType(1);
        setMyLocStyle(true);
    }

    private void setMyLocEnabled() {
        if (!mapContainer.getMapController().isMyLocationEnabled()) {// 防止程序人为意外取消当前位置
            mapContainer.getMapController().setMyLocationEnabled(true);// 可触发定位并显示当前位置
        }
    }

    public void doLocation() {
        // A pending request makes repeat calls return at once. The flag is set only inside the
        // delayed task, so calls made during the 1000 ms wait each post their own task.
        if (doLocation) {// 表示正在定位
            return;
        }
        mapContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no recent location, the task shows the locating dialog and leaves the
                // camera move to callback(). With a known location, it moves the camera at once
                // and drops the dialog.
                if (LocationProvider.getLatestLocation(5) == null) {
                    if (progressDlg == null) {
                        String msg = LocationProvider.getAppContext().getString(R.string.locating);
                        progressDlg = new LoadingDialog(LocationProvider.getActivityContext(), msg);
                        // Cancelling the dialog abandons the request, so a later fix no longer
                        // moves the camera.
                        progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                doLocation = false;
                            }
                        });
                    } else {
                        // A dialog that is already showing is dismissed before show() is called
                        // again on the same instance.
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                    }
                    progressDlg.show();
                    doLocation = true;
                } else {
                    GeoPoint geoPoint = LocationProvider.getLatestPosition();
                    mapContainer.getMapController().moveCamera(
                            CameraUpdateFactory.changeLatLng(new LatLng(geoPoint.getLatitude(),geoPoint.getLongitude())));
                    // Setting the dialog to null makes the next pending request build a fresh one.
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                        progressDlg = null;
                    }
                }
            }
        }, 1000);
    }

    /**
     * 地图中心居中显示
     */
    public void animToGPSLocationCenter() {
        setMyLocEnabled();
        // Maps the button's last state to a location type. States 4 and 7 give type 2 with the
        // locked icon, state 5 gives type 3 with the 3D icon, and any other state leaves type and
        // style unchanged.
        int tmpgpsState = gpsButton.getLastState();
        if (tmpgpsState == 4) {
            mapContainer.getMapController().setMyLocationType(2);
            setMyLocStyle(true);
        } else if (tmpgpsState == 7) {
            mapContainer.getMapController().setMyLocationType(2);
            setMyLocStyle(true);
        } else if (tmpgpsState == 5) {
            mapContainer.getMapController().setMyLocationType(3);
            setMyLocStyle(false);
        }
        if (isNeedShowGpsDetail()) {
            mapContainer.getOverlayManager().showGpsDetail(LocationProvider.getLatestPosition());
        }
    }

    public void resumeGpsState(int gpsState) {
        setMyLocEnabled();
        // The 3D check runs first: states 6 and 7 give type 3, states 2 and 5 give type 2, and
        // anything else, including -1, gives type 1. For example, state 5 is not 3D but is
        // center-locked, so it gets type 2 with the locked icon.
        if (isGpsCenter3DLocked(gpsState)) {
            mapContainer.getMapController().setMyLocationType(3);
            setMyLocStyle(false);
        } else if (isGpsCenterLocked(gpsState)) {
            mapContainer.getMapController().setMyLocationType(2);
            setMyLocStyle(true);
        } else {
            mapContainer.getMapController().setMyLocationType(1);
            setMyLocStyle(true);
        }
    }

    public boolean isCurGpsCenter3DLocked() {
        // Returns false when no button exists, because getGpsState() then yields -1.
        int gpsState = getGpsState();
        return gpsState == 6
                || gpsState == 7;
    }

    public void set2DMode() {
        // Acts only while the button is in 3D. It switches the button to state 2 and the map to
        // type 2 with the locked icon.
        if (gpsButton.is3d()) {
            setGpsState(2);
            mapContainer.getMapController().setMyLocationType(2);
            setMyLocStyle(true);
        }
    }

    public void unLockGpsButton() {
        // Moves the button to state 1 only once some location is known; otherwise the button state
        // stays as it is.
        if (LocationProvider.getLatestLocation(5) != null) {
            setGpsState(1);
        }
    }

    /**
     * The three predicates test the groups 6/7, 2/5 and 1/4. Values such as 0 and 3 fall in none
     * of them.
     */
    public boolean isGpsCenter3DLocked(int gpsState) {
        return gpsState == 6
                || gpsState == 7;
    }

    public boolean isGpsCenterLocked(int gpsState) {
        return gpsState == 2
                || gpsState == 5;
    }

    public boolean isGpsCenterUnLocked(int gpsState) {
        return gpsState == 1
                || gpsState == 4;
    }

    public void setGpsState(int state) {
        // State changes are dropped while the button is INVISIBLE or GONE, not only when it is
        // absent.
        if (gpsButton != null && gpsButton.getVisibility() == View.VISIBLE) {
            gpsButton.setGpsState(state);
        }
    }

    public int getGpsState() {
        if (gpsButton != null) {
            return gpsButton.getGpsState();
        }
        // -1 signals a missing button and matches none of the state groups.
        return -1;
    }

    /**
     * 自定义系统定位小蓝点
     *
     * @param locked true为固定的图标
     */
    private void setMyLocStyle(boolean locked) {
        // Both branches use the same red fill (alpha 38 of 255) and red stroke (alpha 222, width
        // 2). Only the icon differs, locked versus 3D.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        if(locked)
        {
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked));// 设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.argb(38, 0xff, 0x00, 0x00));// 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.argb(222, 0xff, 0x00, 0x00));// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(2);// 设置圆形的边框粗细
            mapContainer.getMapController().setMyLocationStyle(myLocationStyle);
        }else
        {
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_3d));// 设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.argb(38, 0xff, 0x00, 0x00));// 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.argb(222, 0xff, 0x00, 0x00));// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(2);// 设置圆形的边框粗细
            mapContainer.getMapController().setMyLocationStyle(myLocationStyle);
        }
    }

    public void releaseState() {
        // The second check reads the type again after the first change. So type 2 becomes 1, type
        // 3 becomes 4 with the locked icon, and other types are left alone. The button is then
        // unlocked if a location is known.
        if (mapContainer.getMyLocationType() == 2) {
            mapContainer.setMyLocationType(1);
        }
        if (mapContainer.getMyLocationType() == 3) {
            mapContainer.setMyLocationType(4);
            setMyLocStyle(true);
        }
        unLockGpsButton();
    }

    @Override
    public void callback(Locator.Status status) {
        if (mapContainer == null) {
            return;
        }

        if (status == Locator.Status.ON_LOCATION_OK) {
            // 定位完成的回调，刷新当前位置。
            Location location = LocationProvider.LocationHolder.getInstance().getLastLocation();
            if (location != null) {
                if (!gpsButton.isGpsOn()) {
                    gpsButton.setGpsOn(true);
                }
                // The fix reaches the map only after activate() has supplied a listener.
                if (locationChangedListener != null) {
                    locationChangedListener.onLocationChanged(location);
                }

                // The location is converted through Projection at level 20 before its latitude and
                // longitude are used for the first camera move.
                GeoPoint currLocation =  Projection.LatLongToPixels(
                        location.getLatitude(),
                        location.getLongitude(),20);
                if (!gpsButton.isLocked() && !gpsButton.is3d()) {// gps定位图标不是锁定状态/且不是3D图标状态
                    unLockGpsButton();
                    gpsButton.restoreState();
                }
                if (splashyLocate) {
                    mapContainer.getMapController().moveCamera(
                            CameraUpdateFactory.changeLatLng(new LatLng(currLocation.getLatitude(), currLocation.getLongitude())));
                    // getAccuracy() is in meters. Worse than 200 zooms to 17, otherwise to 18: 350
                    // gives 17, and exactly 200 gives 18.
                    if (location.getAccuracy() > 200) {
                        mapContainer.getMapController().moveCamera(CameraUpdateFactory.zoomTo(17));
                    } else {
                        mapContainer.getMapController().moveCamera(CameraUpdateFactory.zoomTo(18));
                    }
                    splashyLocate = false;
                }
            }
            if (!tokenReported) {
                tokenReported = true;
            }
            // This runs even when the holder returned null. The dialog is dismissed but kept for
            // reuse, and the camera moves to LocationProvider's latest position.
            if (doLocation) {// 完成定位之后立即移到当前位置
                doLocation = false;
                if (progressDlg != null && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }
                GeoPoint geoPoint = LocationProvider.getLatestPosition();
                mapContainer.getMapController().moveCamera(
                        CameraUpdateFactory.changeLatLng(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude())));
            }
        }else if (status == Locator.Status.ON_LOCATION_FAIL) {
            // 定位出错的回调
            gpsButton.setGpsOn(false);
            // State 0 lies outside all three state groups.
            gpsButton.setGpsState(0);
            gpsButton.invalidate();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Only stores the listener; callback() uses it for every later fix.
        this.locationChangedListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
    }

    @Override
    public void error(Throwable e, boolean onCallbackThread) {
    }

    public boolean isNeedShowGpsDetail() {
        return isNeedShowGpsDetail;
    }

    public void setNeedShowGpsDetail(boolean isNeedShowGpsDetail) {
        this.isNeedShowGpsDetail = isNeedShowGpsDetail;
    }

    public void setSensorDegree(float degree) {
    }
}
