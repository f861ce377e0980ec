/*
 * Wraps a Qualelin MapView in a RelativeLayout and offers one guarded setter or getter per map
 * feature: compass, scale line, zoom controls, center, zoom, tilt, bearing, map type, zoom limits,
 * rotation lock and my-location mode. The constructor creates the MapView, applies a fixed startup
 * configuration and adds the view so it fills the layout. Apart from setMapController(), every
 * method that touches the map goes through getMapController(), which fetches the controller on
 * first use and caches it. When the MapView or its controller is unavailable, each setter does
 * nothing and each getter returns a fallback instead of throwing.
 */
package com.ixravik.map.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.nordafen.library.model.GeoPoint;
import com.ixravik.map.R;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.MapView;
import com.qualelin.api.maps.UiSettings;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.mapcore.IPoint;

public abstract class BaseMap extends RelativeLayout {

    /**
     * Stays null when MapView construction throws. getMapController() then returns null, so every
     * guarded method becomes a no-op or returns its fallback.
     */
    private MapView mapView = null;
    /**
     * Filled on first use by getMapController() or replaced by setMapController(). Methods test it
     * through getMapController() and then use the field directly, relying on that call having just
     * set it.
     */
    private MapController mapController = null;
    /**
     * Constant returned by getMapMode(); nothing in this class passes it to the map.
     */
    private final int mapMode = 2;
    /**
     * Last value given to setLockMapAngle(). It is stored even when no controller exists, so
     * isLockMapAngle() reports the last request.
     */
    private boolean lockMapAngle = false;

    public BaseMap(Context context, AttributeSet attrs){
        super(context,attrs);
        // Both dimensions match the parent, so the map child covers the whole layout.
        LayoutParams mParam = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A failure while creating the MapView is logged and swallowed. The layout is still built,
        // but without a map child.
        try {
            mapView = new MapView(context,attrs);
        } catch (Exception e) {
            Log.e("异常","异常....");
            e.printStackTrace();
        }
        // Each of these calls starts with getMapController(), so the controller is fetched here,
        // before addView attaches the MapView. Subclass overrides of these public setters run
        // during this constructor, before the subclass's own field initializers.
        setCompass(false);
        setScaleLineView(true);
        if (mapView != null) {
            addView(mapView,mParam);
        }
        // The logo goes to view-bitmap slot 0 and the compass image to slot 1. The zoom buttons
        // are hidden and the minimum zoom is set to 4.
        setLogoBitmap();
        setCompassBitmap();
        setZoomControl(false);
        setMinZoomLevel(4);
    }
    /**
     * 获取基础地图容器
     *
     * @return 返回子类使用的MapView实例
     */
    public final MapView getMapView() {
        return mapView;
    }

    /**
     * 获取地图控制器，首次调用时从MapView获取
     * @return 地图控制器，获取失败时为null
     */
    public MapController getMapController() {
        // The controller is cached after the first successful fetch. After a QualelinException it
        // stays null, so the next call tries again.
        if (mapController == null && mapView != null) {
            try {
                mapController = mapView.getMap();
            } catch (QualelinException e) {
                e.printStackTrace();
            }
        }
        return mapController;
    }

    /**
     * Unlike getMapController(), this lets QualelinException reach the caller and overwrites any
     * cached controller.
     */
    public void setMapController() throws QualelinException {
        mapController = mapView.getMap();
    }
    /**
     * 设置是否显示指南针
     *
     * @param flag true,显示,false不显示
     */
    public void setCompass(boolean flag) {
        if (getMapController() != null) {
            UiSettings uiSettings = mapController.getUiSettings();
            if (uiSettings != null) {
                uiSettings.setCompassEnabled(flag);
            }
        }
    }

    /**
     * 当前指南针可见性
     *
     * @return 指南针是否可见
     */
    public boolean isCompassVisible() {
        if (getMapController() != null) {
            UiSettings uiSettings = mapController.getUiSettings();
            if (uiSettings != null) {
                return uiSettings.isCompassEnabled();

            }
        }
        // Also returns false when the map or its UiSettings is unavailable, so false does not
        // prove the compass was switched off.
        return false;
    }

    public void setCompassBitmap() {
        if (getMapController() != null) {
            // setViewBitmap takes an array. A one-element array carries the compass image, which
            // is decoded from resources again on every call.
            Bitmap bmp[] = new Bitmap[1];
            bmp[0] = BitmapFactory.decodeResource(getResources(),
                    R.drawable.compass_idle_tool);
            mapController.setViewBitmap(1, bmp);
        }
    }

    /**
     * 设置logo
     */
    private void setLogoBitmap() {
        if (getMapController() != null) {
            Bitmap bmp[] = new Bitmap[1];
            bmp[0] = BitmapFactory.decodeResource(getResources(),
                    R.drawable.qualelin_logo);
            mapController.setViewBitmap(0, bmp);
        }
    }

    /**
     * 设置指南针的Gravity模式和水平，垂直方向的边框距离
     *
     * @param colmargin 水平边框距离
     * @param rowmargin 垂直边框距离
     */
    public void setCompass(int colmargin, int rowmargin) {
        if (getMapController() != null) {
            UiSettings uiSettings = mapController.getUiSettings();
            if (uiSettings != null) {
                // This overload always enables the compass, even after an earlier
                // setCompass(false).
                uiSettings.setCompassEnabled(true);
                // If either margin is negative, both are reset to zero. For example, (-5, 30)
                // becomes (0, 0), not (0, 30).
                if(colmargin < 0 || rowmargin < 0){
                    colmargin = 0;
                    rowmargin = 0;
                }
                uiSettings.setCompassViewPosition(colmargin, rowmargin);
            }
        }
    }

    /**
     * 显示或者隐藏比例尺控件
     *
     * @param flag true为显示,false为隐藏.
     */
    public void setScaleLineView(boolean flag) {
        if (getMapController() != null) {
            UiSettings uiSettings = mapController.getUiSettings();
            if (uiSettings != null) {
                uiSettings.setScaleControlsEnabled(flag);
            }
        }
    }

    /**
     * 设置比例尺控件位置
     *
     * @param colmargin
     * @param rowmargin
     */
    public void setScaleLinePos(int colmargin, int rowmargin) {
        if (getMapController() != null) {
            // Positioning goes through controller view slot 2, not through UiSettings as the
            // scale-line visibility does. Unlike setCompass(int, int), the margins are passed on
            // unchecked.
            mapController.setViewPosition(2, colmargin, rowmargin);
        }
    }

    /**
     * 设置放大和缩小控件的显示或隐藏
     *
     * @param flag true为显示，false为隐藏
     */
    public void setZoomControl(boolean flag) {
        if (getMapController() != null) {
            UiSettings uiSettings = mapController.getUiSettings();
            if (uiSettings != null) {
                uiSettings.setZoomControlsEnabled(flag);
            }
        }
    }

    /**
     * 获得当前地图中心点
     *
     * @return
     */
    public LatLng getMapCenter() {
        // Returns null when no controller is available, so callers must check before using the
        // result.
        return getMapController() != null ? mapController.getCameraPosition().target
                : null;
    }

    /**
     * 设置地图中心点
     *
     * @param geoPoint
     */
    public void setMapCenter(LatLng geoPoint) {
        // Animates to the new center only; the overload below also passes a zoom level through
        // newLatLngZoom.
        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory
                    .changeLatLng(geoPoint));
    }

    public void setMapCenter(LatLng geoPoint, float level) {
        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    geoPoint, level));
    }


    /**
     * 获得地图级别
     *
     * @return
     */
    public float getMapLevel() {
        // Returns 0 when no controller exists, which callers cannot tell apart from a real level
        // of 0.
        return getMapController() != null ? mapController.getCameraPosition().zoom
                : 0;
    }

    /**
     * 设置地图级别
     *
     * @param mapLevel
     */
    public void setMapLevel(float mapLevel) {
        // Sets an absolute zoom through zoomTo, whereas setZoomTo() turns the target into a
        // relative step.
        if (getMapController() != null)
            getMapController().animateCamera(
                    CameraUpdateFactory.zoomTo(mapLevel));
    }

    /**
     * 缩放到指定地图级别
     *
     */
    public void setZoomTo(float zoomTo) {
        if (getMapController() != null) {
            // The step is the target minus the current camera zoom. For example, a current zoom of
            // 12.5 and a target of 15 give zoomBy(2.5); a lower target gives a negative step.
            float addZoom = zoomTo - getMapLevel();
            getMapController().animateCamera(CameraUpdateFactory.zoomBy(addZoom));
        }
    }

    /**
     * 地图级别增加
     *
     */
    public void doZoomIn() {
        if (getMapController() != null)
            getMapController().animateCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * 地图级别减少
     */
    public void doZoomOut() {
        if (getMapController() != null)
            getMapController().animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * 设置地图视野角度
     *
     * @param cameraDegree
     */
    public void setCameraDegree(float cameraDegree) {
        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory
                    .changeTilt(cameraDegree));
    }

    /**
     * 获得地图视野角度，即倾斜角度
     *
     */
    public float getCameraDegree() {
        // Like getMapAngle(), getMaxZoomLevel() and getMinZoomLevel(), this falls back to 0 when
        // no controller is available.
        return getMapController() != null ? mapController.getCameraPosition().tilt
                : 0;
    }

    public void setMapAngle(float angle) {
        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory.changeBearing(angle));
    }

    public float getMapAngle() {
        return getMapController() != null ? mapController.getCameraPosition().bearing
                : 0;
    }

    /**
     * Rotates around the given IPoint rather than the current center; setMapAngleCenterScreen()
     * calls this.
     */
    public void setMapAngleCenter(float angle, IPoint point) {
        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory.changeBearingGeoCenter(angle, point));
    }
    /**
     * 设置地图视野角度
     *
     * @param
     */
    public void setMapCamera( float bearing, LatLng target) {

        // Only bearing and target are set on the builder; the four-argument overload also sets
        // tilt and zoom.
        CameraPosition camer =  new CameraPosition.Builder()
                .bearing(bearing).target(target).build();

        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(camer));
    }

    /**
     * 设置地图视野角度
     *
     * @param
     */
    public void setMapCamera(float bearing, float tile, float zoom, LatLng target) {

        CameraPosition camer =  new CameraPosition.Builder()
                .bearing(bearing).target(target).tilt(tile).zoom(zoom).build();

        if (getMapController() != null)
            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(camer));
    }

    public void setPointToCenter(int colmargin, int rowmargin) {
        // Both offsets must be strictly positive. A zero or negative value leaves the map
        // untouched, so (0, 120) is ignored.
        if (colmargin > 0 && rowmargin > 0) {
            if (getMapController() != null)
                mapController.setPointToCenter(colmargin, rowmargin);
        }
    }


    /**
     * 设置地图中心点居中显示
     *
     */
    public void setMapCenterScreen(int screenWidth, int screenHeight,
                                   int bottonVariateX, int bottonVariateY) {
        if (getMapController() != null) {
            // Converts the given screen pixel to a LatLng through the current projection before
            // the new center is derived from it.
            LatLng lat = mapController.getProjection().fromScreenLocation(
                    new Point(bottonVariateX, bottonVariateY));
            GeoPoint geoPointFinish = new GeoPoint(lat.longitude, lat.latitude);
            GeoPoint mapCenterFinish = new GeoPoint((screenWidth << 1) - geoPointFinish.x,
                    (screenHeight << 1) - geoPointFinish.y);
            setMapCenter(new LatLng(mapCenterFinish.getLatitude(), mapCenterFinish.getLongitude()));
        }
    }

    /**
     * 设置地图旋转并居中显示
     *
     */
    public void setMapAngleCenterScreen(float angle, int screenWidth, int screenHeight,
                                   int bottonVariateX, int bottonVariateY) {
        if (getMapController() != null) {
            LatLng lat = mapController.getProjection().fromScreenLocation(
                    new Point(bottonVariateX, bottonVariateY));
            GeoPoint geoPointFinish = new GeoPoint(lat.longitude, lat.latitude);
            GeoPoint mapCenterFinish = new GeoPoint((screenWidth << 1) - geoPointFinish.x,
                    (screenHeight << 1) - geoPointFinish.y);
            // Derives the point the same way as setMapCenterScreen(), but passes it as an IPoint
            // to a rotation animation instead of a plain recentering.
            setMapAngleCenter(angle, new IPoint(mapCenterFinish.x, mapCenterFinish.y));
        }
    }
    /**
     * 切换地图类型
     *
     * @param maptype 地图模式
     */
    public void setMapType(int maptype) {
        if (getMapController() != null) {
            // Only the values 1 to 5 reach the controller. Any other value is ignored without
            // notice and the current type stays.
            if (maptype == 2) {
                mapController.setMapType(maptype);
            } else if (maptype == 4) {
                mapController.setMapType(maptype);
            }
            else if (maptype == 3) {
                mapController.setMapType(maptype);
            }
            else if (maptype == 1) {
                mapController.setMapType(maptype);
            }
            else if (maptype == 5) {
                mapController.setMapType(maptype);
            }
        }
    }

    public int getMapType() {
        if (getMapController() != null)
            return mapController.getMapType();
        else {
            // Falls back to 1 when no controller exists, the same fallback getMyLocationType()
            // uses.
            return 1;
        }
    }

    /**
     * 获取最大级别
     *
     * @return
     */
    public float getMaxZoomLevel() {
        return getMapController() != null ? mapController.getMaxZoomLevel()
                : 0;
    }

    /**
     * 获取最小级别
     *
     * @return
     */
    public float getMinZoomLevel() {
        return getMapController() != null ? mapController.getMinZoomLevel()
                : 0;
    }

    public void setMinZoomLevel(float mimZoom) {
        if (getMapController() != null) {
            mapController.setMinZoomLevel(mimZoom);
        }
    }
    /**
     * 是否锁定地图角度
     *
     * @return the lockMapAngle
     */
    public boolean isLockMapAngle() {
        return lockMapAngle;
    }

    /**
     * 锁定地图角度为正北
     *
     * @param lockMapAngle
     *            the lockMapAngle to set
     */
    public void setLockMapAngle(boolean lockMapAngle) {
        // Rotation is set to the inverse of the lock, so passing true disables 2D rotation.
        this.lockMapAngle = lockMapAngle;
        if (getMapController() != null) {
            mapController.set2DMapRotateEnable(!lockMapAngle);
        }
    }

    /**
     * 在顶部显示
     * @param istrue
     */
    public void setZOrderOnTop_(boolean istrue) {
        if (getMapController() != null) {
            mapController.setZOrderOnTop_(istrue);
        }
    }

    /**
     * 叠加显示
     * @param ismediaOverlay_
     */
    public void setZOrderMediaOverlay_(boolean ismediaOverlay_) {
        if (getMapController() != null) {
            mapController.setZOrderMediaOverlay_(ismediaOverlay_);
        }
    }

    /**
     * 获取当前定位模式，地图控制器不可用时返回1
     * @return
     */
    public final int getMyLocationType(){
        return getMapController() != null ? mapController.getMyLocationType()
                : 1;
    }

    /**
     * 设置当前定位模式
     * @param mode
     */
    public void setMyLocationType(int mode){
        if (getMapController() != null)
            mapController.setMyLocationType(mode);
    }

    /**
     * 获取地图模式
     * @return the mapMode
     */
    public int getMapMode() {
        return mapMode;
    }
}
