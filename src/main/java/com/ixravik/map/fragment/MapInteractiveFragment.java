/*
 * Hosts the interactive layer over the shared map. On resume it registers itself with the map
 * controller for camera, click, touch, marker and other events, installs a POI display delegate on
 * the overlay manager, moves the holder's floating button into its own layout, starts the sensor,
 * and follows the GPS button's layout to place the scale bar. On pause it removes the layout
 * listener, the floating button, the delegates and the sensor listener. The delegate shows POI
 * tips and details in a TipsContainer built over the bottom interactive view, so POI display works
 * only after onViewCreated has found that view. Sensor azimuth, map taps and touches feed the
 * holder's GPS controller.
 */
package com.ixravik.map.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nordafen.library.Callback;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.hardware.SensorHelper;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.DeviceUtil;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.core.MapCustomizeManager;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.SavePOI;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.Poi;
import com.qualelin.api.maps.model.Polyline;

import unnamed.PoiDetailView;
import unnamed.PoiListItemView;
import unnamed.PoiResultReceiver;
import unnamed.TipsContainer;

/**
 * 用户操作类Fragment
 */

public class MapInteractiveFragment extends MapNodeFragment
        implements  SensorHelper.SensorHelperListener,
        MapController.InfoWindowAdapter,
        MapController.OnCacheRemoveListener,
        MapController.OnCameraChangeListener,
        MapController.OnInfoWindowClickListener,
        MapController.OnMapClickListener,
        MapController.OnMapLoadedListener,
        MapController.OnMapLongClickListener,
        MapController.OnMapScreenShotListener,
        MapController.OnMapTouchListener,
        MapController.OnMarkerClickListener,
        MapController.OnMarkerDragListener,
        MapController.OnMyLocationChangeListener,
        MapController.OnPOIClickListener,
        MapController.OnPolylineClickListener,
        MapController.CancelableCallback {
    /**
     * Created in onNodeCreate from the map holder; on every onNodeResume it is handed back to the
     * holder and resumed.
     */
    private MapCustomizeManager mMapCustomizeManager;
    /**
     * Stays null unless the layout holds a ViewGroup with id mapBottomInteractiveView; every tip
     * and footer method checks it and does nothing when it is null.
     */
    private TipsContainer tipsContainer;
    /**
     * Created lazily on the first showPoiDetail and reused afterwards, so its previous POI is
     * still there for the same-point check.
     */
    private PoiDetailView poiDetailView;
    /**
     * Created lazily on the first showPoiTip inside the tips container's own view, then reused for
     * every later tip.
     */
    private PoiListItemView poiTipView;
    /**
     * Read from the activity's gpsButton on each resume; its layout drives the scale bar position.
     */
    public View gpsView;
    /**
     * A new listener is built on each resume and removed from the same view on pause, so the two
     * calls must stay paired.
     */
    public ViewTreeObserver.OnGlobalLayoutListener gpsButtonListener;
    /**
     * Registered with the overlay manager only while resumed and only when tipsContainer exists;
     * POI data arrives in Bundles under keys such as POI, mainTitle, address and the is* flags.
     */
    private PoiResultReceiver poiDelegate = new PoiResultReceiver() {
        // Cached height of the tips container's first child, measured on first need in
        // centerMapOnPoint; the tipsHeight parameters of the methods below are separate values
        // that shadow it.
        private int tipsHeight;
        @Override
        public boolean isTipsShowing(int tipsHeight) {
            // False when there is no container; otherwise the container decides for the given
            // height.
            return tipsContainer != null && tipsContainer.isShowing(tipsHeight);
        }

        @Override
        public void showPoiTip(final Bundle args, int tipsHeight, final Callback<Integer> callback) {
            if (tipsContainer == null) return;
            POI poi = (POI) args.getSerializable("POI");
            // Nothing is shown when the Bundle carries no POI.
            if (poi == null) return;
            if (poiTipView == null) {
                poiTipView = new PoiListItemView(tipsContainer.getContainerView(), MapInteractiveFragment.this);
                poiTipView.bindData(null);
            }
            // The tip is bound only in the show callback, re-reading the POI from args, so its
            // content is filled after the container has placed the view; the caller's callback
            // then receives the same result.
            tipsContainer.show(poiTipView, tipsHeight, new Callback<Integer>() {
                @Override
                public void callback(Integer result) {
                    POI poi = (POI) args.getSerializable("POI");
                    poiTipView.bindBusLine(null, poi, 0, "", 0);
                    if (callback != null) callback.callback(result);
                }

                // Show failures are ignored, so the caller's callback is not invoked on error.
                @Override
                public void error(Throwable throwable, boolean isCallbackError) {

                }
            });
        }

        @Override
        public void updatePoiTip(Bundle args, int tipsHeight) {
            if (tipsContainer == null) return;
            // Only refreshes a tip that exists, is visible and whose container still shows at this
            // height; otherwise the update is dropped rather than opening a tip.
            if (poiTipView == null || poiTipView.getVisibility() != View.VISIBLE) {
                return;
            }
            if (tipsContainer.isShowing(tipsHeight)) {
                POI poi = (POI) args.getSerializable("POI");
                poiTipView.bindBusLine(null, poi, 0, "", 0);
            }
        }

        @Override
        public void updatePoiDetail(Bundle args, int tipsHeight) {
            if (tipsContainer == null) return;
            // Reset comes first so no field from the previous POI survives the refill.
            if (poiDetailView != null && poiDetailView.getVisibility() == View.VISIBLE && tipsContainer.isShowing(tipsHeight)) {
                poiDetailView.reset();
                fillPoiDetailView(poiDetailView, args);
            }
        }

        @Override
        public void showPoiDetail(final Bundle args, final int tipsHeight, final Callback<Integer> callback) {
            if (tipsContainer == null) return;
            final POI poi = (POI) args.getSerializable("POI");
            if (poi == null) return;
            if (poiDetailView == null) {
                poiDetailView = new PoiDetailView(MapInteractiveFragment.this);
            }
            boolean isGPSPoint = args.getBoolean("isGPSPoint");
            POI detailPoi = poiDetailView.getPoi();
            // Exact coordinate comparison with the POI already in the detail view: 39.9/116.4
            // against 39.9/116.4 matches, while any difference, however small, counts as a new
            // point.
            boolean isSame = detailPoi != null
                    && poi.getPoint().getLongitude() == detailPoi.getPoint().getLongitude()
                    && poi.getPoint().getLatitude() == detailPoi.getPoint().getLatitude();
            // Repeated GPS-point updates for the point already on screen return here, so a visible
            // detail view is not reset and shown again.
            if (isGPSPoint && poiDetailView != null && poiDetailView.getVisibility() == View.VISIBLE && isSame)
                return;
            tipsContainer.show(poiDetailView, tipsHeight, new Callback<Integer>() {
                @Override
                public void callback(Integer result) {
                    poiDetailView.reset();
                    fillPoiDetailView(poiDetailView, args);
                    // Only geocoded points are moved clear of the panel, and only after the detail
                    // view has been filled.
                    if (args.getBoolean("isGeoCode")) {
                        POI poi = (POI) args.getSerializable("POI");
                        if (poi != null) {
                            centerMapOnPoint(poi.getPoint());
                        }
                    }
                    if (callback != null) callback.callback(result);
                }

                @Override
                public void error(Throwable throwable, boolean isCallbackError) {

                }
            });
        }

        // Moves the camera only when the point's screen position falls inside the strip the tips
        // cover at the bottom of the map view. Example: view 600x1000, tipsHeight 300, point at y
        // 900 lies in rows 700-999; upMove = (300 - (1000 - 900)) + 150 = 350, the new center
        // becomes (300, 850), and the point moves up to y 550, 150 px above the panel.
        private void centerMapOnPoint(GeoPoint geoPoint) {
            // A measured height of zero leaves the cache at zero, so the next call measures again;
            // a zero height gives an empty strip and no camera move.
            if (tipsHeight <= 0) tipsHeight = measureTipsHeight();
            Point point = getMapController().getProjection().toScreenLocation(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
            Rect tipsBounds = new Rect(0, getMapHolder().getMapView().getHeight() - tipsHeight, getMapHolder().getMapView().getWidth(), getMapHolder().getMapView().getHeight());
            if (tipsBounds.contains(point.x, point.y)) {
                int upMove = (tipsHeight - (getMapHolder().getMapView().getHeight() - point.y)) + 150;
                Point updatePoint = new Point(getMapHolder().getMapView().getWidth() / 2, getMapHolder().getMapView().getHeight() / 2 + upMove);
                LatLng latLng = getMapController().getProjection().fromScreenLocation(updatePoint);
                getMapController().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        }

        private int measureTipsHeight() {
            // Both specs are UNSPECIFIED, so the child reports its natural height whatever the
            // container's current size.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Returns 0 when there is no container or it has no children.
            if (tipsContainer == null || tipsContainer.getContainerView().getChildCount() <= 0) return 0;
            tipsContainer.getContainerView().getChildAt(0).measure(heightMeasureSpec, widthMeasureSpec);
            return tipsContainer.getContainerView().getChildAt(0).getMeasuredHeight();
        }

        /**
         * 填充PoiDetailView
         */
        private void fillPoiDetailView(PoiDetailView poiDetailView, Bundle args) {
            if (args == null || poiDetailView == null) return;
            // Titles passed in the Bundle take precedence over the POI's own data.
            String mainTitle = args.getString("mainTitle");
            String address = args.getString("address");
            // 其次才是poi点自带的信息
            POI poi = (POI) args.getSerializable("POI");
            if (poi == null) return;
            // The fallback runs only when both values are absent; if just one was passed, the
            // other stays null.
            if (mainTitle == null && address == null) {
                // 说明这个点不是收藏点
                if (!poi.as(SavePOI.class).isSaved()) {
                    mainTitle = poi.getName();
                    address = poi.getAddr();
                } else {
                    // 如果是收藏点
                    mainTitle = poi.as(SavePOI.class).getCustomName();
                    if (TextUtils.isEmpty(mainTitle)) {
                        mainTitle = poi.as(SavePOI.class).getName();
                    }
                    address = poi.as(SavePOI.class).getCustomAddr();
                    if (TextUtils.isEmpty(address)) {
                        address = poi.as(SavePOI.class).getAddr();
                    }
                }
            }

            boolean isGeoCode = args.getBoolean("isGeoCode");
            boolean isGPSPoint = args.getBoolean("isGPSPoint");
            boolean isMarkPoi = args.getBoolean("isMarkPoi");
            boolean isFromChannel = args.getBoolean("isFromChannel");
            boolean cantMove = args.getBoolean("cantMove");
            String channelDetailUrl = args.getString("url");
            String channelDetailtitle = args.getString("title");
            poiDetailView.setBack(true);
            poiDetailView.setPoiData(poi);
            TextView stationTxt = (TextView) poiDetailView.findViewById(R.id.stationTxt);
            // Shown only for child stations and hidden otherwise, so a reused view drops an
            // earlier label.
            if (args.getBoolean("isChildStation")) {
                stationTxt.setVisibility(View.VISIBLE);
                String alia = args.getString("childAlia");
                // The text is the childAlia value plus a fixed suffix, and only its first
                // character is coloured with 0xff007eff.
                SpannableString styleTxt = new SpannableString(alia + "站台");
                styleTxt.setSpan(new ForegroundColorSpan(0xff007eff), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stationTxt.setText(styleTxt);
            } else {
                stationTxt.setVisibility(View.GONE);
            }
            poiDetailView.setGeoCode(isGeoCode);
            poiDetailView.setGPSPoint(isGPSPoint);
            poiDetailView.setMarkPoi(isMarkPoi);
            poiDetailView.setMainTitle(mainTitle);
            poiDetailView.setAddress(address);
            poiDetailView.setFromChannel(isFromChannel);
            poiDetailView.setCantMove(cantMove);
            poiDetailView.setChannelDetailTitle(channelDetailtitle);
            poiDetailView.setChannelDetailUrl(channelDetailUrl);
            // A GPS point without a name gets the my_location string, set on the POI object itself
            // before it is handed to the view.
            if (isGPSPoint && TextUtils.isEmpty(poi.getName())) {
                poi.setName(MapApplication.getApplication().getString(R.string.my_location));
            }
            poiDetailView.setPoi(poi);
        }
    };

    @Override
    public void onNodeCreate(Bundle savedState) {
        super.onNodeCreate(savedState);
        // Needs the map holder, so the manager receives null unless the fragment is attached to a
        // MapFragmentActivity.
        mMapCustomizeManager = new MapCustomizeManager(getMapHolder());
    }

    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        // Delegates to MapNodeFragment, whose version returns null.
        return super.onNodeCreateView(inflater, container, savedState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View bottomView = view.findViewById(R.id.mapBottomInteractiveView);
        // The tips container is built only when the bottom view exists and is a ViewGroup; the POI
        // delegate and footer methods depend on it.
        if (bottomView != null && bottomView instanceof ViewGroup) {
            tipsContainer = new TipsContainer((ViewGroup) bottomView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // Listeners are set only when a controller exists; the holder calls after this block run
        // regardless.
        if (getMapController() != null) {
            //设置是否显示比例尺
            getMapHolder().setScaleLineView(true);

            getMapController().setInfoWindowAdapter(this);
            getMapController().setOnCameraChangeListener(this);
            getMapController().setOnInfoWindowClickListener(this);
            getMapController().setOnMapClickListener(this);
            getMapController().setOnMapLoadedListener(this);
            getMapController().setOnMapLongClickListener(this);
            getMapController().setOnMapTouchListener(this);
            getMapController().setOnMarkerClickListener(this);
            getMapController().setOnMarkerDragListener(this);
            getMapController().setOnMyLocationChangeListener(this);
            getMapController().setOnPOIClickListener(this);
            getMapController().setOnPolylineClickListener(this);
        }

        getMapHolder().setMapCustomizeManager(mMapCustomizeManager);
        resumeCustomView();
        // Moves the holder's floating button into this fragment's layout; onNodePause removes it
        // again.
        bindMapSuspendView();
        // Readings arrive in sensorChanged, which forwards them to the GPS controller.
        SensorHelper.getInstance().startSensor(1);
        SensorHelper.getInstance().registerSensorListener(MapInteractiveFragment.this);

        //注册POI展示代理
        if (tipsContainer != null) {
            // Matches the check in onNodePause, so the delegate is set and cleared only when a
            // tips container exists.
            getMapHolder().getOverlayManager().setPoiDelegate(poiDelegate);
        }
        // Requires the host activity to be a MapFragmentActivity; the cast throws otherwise.
        gpsView = ((MapFragmentActivity)getActivity()).gpsButton;
        if (gpsView != null) {
            gpsButtonListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("Range")
                public void onGlobalLayout() {
                    int[] pos = new int[2];
                    if (gpsView == null) return;
                    gpsView.getLocationInWindow(pos);
                    int statusBarHeight = DeviceUtil.getStatusBarHeight(getActivity());
                    int realBottom = DeviceUtil.getScreenHeight(getActivity()) - statusBarHeight - getMapHolder().getBottom();
                    int gpsViewHeight = gpsView.getHeight();
                    // Runs after each layout pass. Example: screen height 1920, status bar 60 and
                    // holder bottom 1800 give realBottom 60; with the button at window y 1500 and
                    // 110 px tall, 110 / 2.2 = 50, so the scale position is 1500 - 60 - 60 + 50 =
                    // 1430.
                    getMapHolder().setScalePos(pos[1] - realBottom - statusBarHeight + (int) (gpsViewHeight / 2.2));
                }
            };
            gpsView.getViewTreeObserver().addOnGlobalLayoutListener(gpsButtonListener);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onNodePause() {
        if (gpsView != null) {
            // Removes the listener instance created by the most recent resume.
            gpsView.getViewTreeObserver().removeOnGlobalLayoutListener(gpsButtonListener);
        }
        unbindMapSuspendView();
        if (tipsContainer != null) {
            // Both the main and sub POI delegates are cleared, so no POI callbacks reach this
            // fragment while it is paused.
            getMapHolder().getOverlayManager().setPoiDelegate((PoiResultReceiver) null);
            getMapHolder().getOverlayManager().setSubPoiDelegate((PoiResultReceiver) null);
        }
        SensorHelper.getInstance().unregisterSensorListener(MapInteractiveFragment.this);
        SensorHelper.getInstance().stopSensor();
        // The superclass pause runs last, after this fragment's own teardown.
        super.onNodePause();
    }

    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle arguments) {
        super.onNewNodeFragmentBundle(arguments);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> targetFragmentClass, int requestCode, ResultType resultType, NodeFragmentBundle returnBundle) {
        super.onFragmentResult(targetFragmentClass, requestCode, resultType, returnBundle);
    }

    public View getTopMapInteractiveView() {
        return getView().findViewById(R.id.mapTopInteractiveView);
    }

    public View getBottomMapInteractiveView() {
        return getView().findViewById(R.id.mapBottomInteractiveView);
    }

    @Override
    public ON_BACK_TYPE onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
    }

    protected MapCustomizeManager getMapCustomizeManager() {
        return mMapCustomizeManager;
    }

    private void resumeCustomView() {
        if (mMapCustomizeManager != null) {
            mMapCustomizeManager.resume();
        }
    }

    private void  bindMapSuspendView(){
        // Finds the layout by the fixed id MapInteractiveRelativeLayout assigns itself; nothing
        // happens when the layout is absent.
        MapInteractiveRelativeLayout interactiveRelativeLayout=(MapInteractiveRelativeLayout) getView().findViewById(R.id.mapInteractiveRelativeLayout);
        if(interactiveRelativeLayout!=null){
            View mapSuspendView=getMapHolder().getMapSuspendBtnView();
            ViewParent viewParent =mapSuspendView.getParent();
            // A View can have only one parent and addView throws if it already has one, so the
            // button is detached first.
            if(viewParent!=null&&viewParent instanceof ViewGroup ){
                ((ViewGroup)viewParent).removeView(mapSuspendView);
            }
            interactiveRelativeLayout.addView(getMapHolder().getMapSuspendBtnView());
        }
    }

    private void  unbindMapSuspendView(){
        MapInteractiveRelativeLayout interactiveRelativeLayout=(MapInteractiveRelativeLayout) getView().findViewById(R.id.mapInteractiveRelativeLayout);
        if(interactiveRelativeLayout!=null){
            // Removes the button only from this layout; the next resume adds it back.
            interactiveRelativeLayout.removeView(getMapHolder().getMapSuspendBtnView());
        }
    }
    /**
     * 显示view footer view
     */
    protected void showViewFooter(View contentView) {
        // Shows the view with 0 as the second argument and no callback.
        showViewFooter(contentView, 0, (Callback<Integer>) null);
    }

    /**
     * 关闭view footer view
     */
    public boolean dimissViewFooter() {
        // False when there is no container; otherwise the result of the container's dismiss.
        return tipsContainer != null && tipsContainer.dismiss();
    }

    /**
     * 显示view footer view
     */
    private void showViewFooter(View contentView, int __priority, Callback<Integer> callback) {
        if (tipsContainer != null) {
            tipsContainer.show(contentView, __priority, callback);
        }
    }

    public boolean isShowViewFooter() {
        // True only while the container has a view showing.
        return tipsContainer != null && tipsContainer.getShowingView() != null;
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if(getMapHolder()==null){
            return;
        }
        // The zoom buttons are refreshed after every finished camera move.
        getMapHolder().setZoomButtonState();
        // The compass is hidden only for a north-up, untilted camera; a null position or any
        // bearing or tilt shows it.
        if (cameraPosition != null && cameraPosition.bearing == 0 && cameraPosition.tilt == 0) {
            getMapHolder().setCompass(false);
        } else {
            getMapHolder().setCompass(true);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.e("@@@", "onMapClick: ");
        // Every map tap calls releaseState on the holder's GPS controller.
        getMapHolder().getGpsController().releaseState();

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Only the down event of each gesture calls releaseState, not moves or ups.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            getMapHolder().getGpsController().releaseState();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onPOIClick(Poi poi) {

    }

    @Override
    public void onPolylineClick(Polyline polyline) {

    }

    @Override
    public void onRemoveCacheFinish(boolean b) {

    }
    @Override
    public void sensorChanged(float azimuth, float pitch, float roll) {
        // Skipped while detached, because the holder is then null.
        if (getMapHolder() != null && getMapHolder().getGpsController() != null) {
            // The azimuth is mirrored before it is passed on: 90 becomes 270 and 0 becomes 360.
            getMapHolder().getGpsController().setSensorDegree(360 - azimuth);
        }
    }
}
