/*
 * Main map screen: it shows the base map with route, search and user-settings entry points, and
 * passes lifecycle, camera and touch events to a StreetViewController it owns. Tapping a POI or
 * long-pressing the map marks a point in curLatLng. Tapping the map or pressing back clears that
 * point whenever dimissViewFooter reports true. A bundle delivered through onNewNodeFragmentBundle
 * can request a location fix, or switch city: that recentres the camera and outlines the new
 * region with polylines built on a worker thread. The hasBunble flag is set when a bundle arrives
 * and cleared on pause; while set, it stops onNodeResume from resuming the map and relocating.
 */
package com.ixravik.map.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.intent.IntentController;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.fragment.UserSettingFragment;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.Poi;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.LocationProvider;
import unnamed.LogHelper;
import unnamed.LoginPrefs;
import unnamed.StreetViewController;

public class FirstFragment extends MapInteractiveFragment implements
        LaunchMode.launchModeSingleTask {
    /**
     * Created in onNodeCreate and released in onNodeDestroy. Most lifecycle, camera and touch
     * callbacks below call into it, so it must exist before the view is created.
     */
    private StreetViewController steetControl;
    private ImageView userImageView;
    /**
     * Copy of the region outlines from the last city switch, replaced wholesale each time a bundle
     * with key_coords arrives.
     */
    private ArrayList<ArrayList<GeoPoint>> administrativeRegion = new ArrayList<ArrayList<GeoPoint>>();

    /**
     * Polylines drawn for the current region outline. Access is synchronized on the list itself
     * because the drawing thread adds to it while lifecycle callbacks remove from it.
     */
    private ArrayList<Polyline> polylines = new ArrayList<Polyline>();

    private AtomicBoolean needClearPolygonSignal = new AtomicBoolean(false);

    public StreetViewController getSteetControl() {
		return steetControl;
	}

	@Override
    public void onNodeCreate(Bundle savedInstanceState) {
        super.onNodeCreate(savedInstanceState);
        steetControl = new StreetViewController(this);
        // The street view flag lives in shared preferences rather than in a field. It is forced to
        // false here and again in onNodeDestroy, so each creation starts with it off.
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences).putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.streetview, false);
    }

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // The controller receives the inflater and container first; the fragment's own layout is
        // then inflated without a parent.
        steetControl.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.map_default_fragment, null);
    }

    private boolean mIsFirstHasFocus = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapCustomizeManager().enableView(-65);

        // These listeners are final fields set in their initializers, so they already exist when
        // onViewCreated runs.
        view.findViewById(R.id.tab_route).setOnClickListener(startRouteFragmentListener);
        view.findViewById(R.id.btn_search).setOnClickListener(startSearchFragmentListener);
        userImageView = (ImageView) view.findViewById(R.id.user_image);
        userImageView.setOnClickListener(startUserSettingListener);
        steetControl.initView(view,savedInstanceState);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        steetControl.onCreate(savedInstanceState);
    }
    /**
     * True once a bundle has been received since the last pause; read by onNodeResume and reset in
     * onNodePause.
     */
    private boolean hasBunble = false;
    private final View.OnClickListener startUserSettingListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startFragment(UserSettingFragment.class);
        }
    };
    
    @Override
    public void onNodeResume() {
        super.onNodeResume();
        // isSameCity compares the device location's city with the map centre's city. The map is
        // therefore resumed only when no bundle arrived and the camera still shows the user's
        // city.
        if(!hasBunble && isSameCity()){//传了bundle 已经moveto不需要二次msgbox了
            getMapHolder().getMapManager().onMapResume();
        }
        getMapHolder().getGpsController().setNeedShowGpsDetail(true);
        isStreetViewMode();
        LogHelper.logError("@@@", "onResume: getTopMapInteractiveView h = " + getTopMapInteractiveView().getMeasuredHeight());
        boolean isIgnoreLogin = LoginPrefs.isIgnoreLogin(getActivity());
        boolean isLogin = LoginPrefs.isLoggedIn(getActivity());
        // Choosing to skip login is treated the same as being logged out when picking the avatar
        // icon.
        if(isIgnoreLogin || !isLogin ){
            userImageView.setImageResource(R.drawable.imge_disable);
        }else{
            userImageView.setImageResource(R.drawable.bigimage);
        }
        // Restores the marker for the point last picked by a long press or POI tap.
        if(curLatLng!=null){

            getMapHolder().getOverlayManager().showLocation(curLatLng);
        }
        if(!hasBunble && isSameCity()){
            getMapHolder().getGpsController().doLocation();
        }

        steetControl.onResume();
    }


    @Override
    @SuppressLint("NewApi")
    public void onNodePause() {
        // If the street view flag is set, the map type is set to 1 before pausing; resetStreetView
        // below also resets the controller.
        if(isStreetViewMode()){
            getMapHolder().setMapType(1);
        }
        // Each outline is removed from the map under the same lock the drawing thread uses; the
        // list itself is left populated here.
        synchronized (polylines) {
            if(polylines != null && polylines.size()>0){
                for (int i=0; i<polylines.size();i++){
                    polylines.get(i).remove();
                }
            }
        }
        getMapHolder().getMapManager().onMapPause();
        // Clears the bundle flag, so the next resume without a new bundle resumes the map and
        // relocates normally.
        hasBunble = false;
        if(getMapHolder().getGpsController().isCurGpsCenter3DLocked()){
            getMapHolder().getGpsController().resetGpsState();
        }
        steetControl.resetStreetView();

        super.onNodePause();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsFirstHasFocus) {
            mIsFirstHasFocus = false;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onNodeDestroyView() {
        super.onNodeDestroyView();
    }


    @Override
    public void onNodeDestroy() {
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences).putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.streetview, false);
        steetControl.release();
        super.onNodeDestroy();
    }

    @Override
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        // If dimissViewFooter reports true, the selection overlay and curLatLng are cleared and
        // TYPE_IGNORE consumes the back press. Otherwise TYPE_NORMAL lets the container handle it.
        super.onBackPressed();
        if (dimissViewFooter()) {
            getMapHolder().getOverlayManager().clearOverlay(true);
            curLatLng = null;
            return NodeFragment.ON_BACK_TYPE.TYPE_IGNORE;
        }

        return NodeFragment.ON_BACK_TYPE.TYPE_NORMAL;
    }

    @Override
    protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
        super.onNewNodeFragmentBundle(bundle);
        if (bundle == null)
            return;
        // The street view controller sees every non-null bundle before any action is handled.
        // hasBunble is set even when the bundle carries no action.
        steetControl.onBundleReceived(bundle);
        hasBunble = true;
        if (bundle.containsKey("key_action")) {
            String action = bundle.getString("key_action");
            if ("action_base_map_scheme".equals(action)) {
                IntentController.BaseMapAction featureId = (IntentController.BaseMapAction) bundle
                        .getObject("key_scheme_feature");
                // Only MY_LOCATION triggers a locate request; every other feature falls through to
                // default and is ignored.
                switch (featureId) {
                    case MY_LOCATION:
                        getMapHolder().getGpsController().doLocation();
                        break;
                    default:
                        break;
                }
            } else if ("action_switch_city".equals(action)) {
                // A city switch first drops any footer and removes and forgets the previous
                // outline, then unlocks the GPS button before moving the camera.
                dimissViewFooter();
                synchronized (polylines) {
                    for (int i = 0; i < polylines.size(); i++) {
                        polylines.get(i).remove();
                    }
                    polylines.clear();
                }
                getMapHolder().getGpsController().unLockGpsButton();

                // Missing keys leave center null and level 0. For example, a bundle with only
                // key_map_level 12 calls setMapCamera(0, 0, 12f, null). The int level is widened
                // to float.
                LatLng center = null;
                float level = 0f;
                if (bundle.containsKey("key_map_center")) {
                    GeoPoint point = (GeoPoint) bundle.get("key_map_center");
                    if (point != null) {
                        center = new LatLng(point.getLatitude(), point.getLongitude());
                    }
                }
                if (bundle.containsKey("key_map_level")) {
                    level = bundle.getInt("key_map_level");
                }
                getMapHolder().setMapCamera(0, 0, level, center);
                if (bundle.containsKey("key_area_name")) {
                    String name = bundle.getString("key_area_name");
                    ToastHelper.showLongToast(
                            "已切换至" + name);
                }

                if (bundle.containsKey("key_coords")) {
                    // The outline list is copied into administrativeRegion on the calling thread.
                    // A worker thread then turns each region into one closed blue polyline of
                    // width 10.
                    final ArrayList<ArrayList<GeoPoint>> regions = (ArrayList<ArrayList<GeoPoint>>) bundle
                            .get("key_coords");
                    administrativeRegion.clear();
                    administrativeRegion.addAll(regions);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (regions == null || regions.isEmpty()) {
                                return;
                            } else {
                                // Example: a region with points A, B, C produces the polyline A,
                                // B, C, A. An empty region sets no first point and adds a polyline
                                // with no points.
                                for (int i = 0; i < regions.size(); i++) {
                                    PolylineOptions polylineOptions = new PolylineOptions();
                                    LatLng first = null;
                                    for (int j = 0; j < regions.get(i).size(); j++) {
                                        LatLng latlng = new LatLng(regions.get(i).get(j).getLatitude(), regions.get(i).get(j).getLongitude());
                                        if (j == 0) {
                                            first = new LatLng(latlng.latitude, latlng.longitude);
                                        }
                                        polylineOptions.add(new LatLng(latlng.latitude,
                                                latlng.longitude));
                                    }
                                    // close the outline by returning to the first point
                                    if (first != null) {
                                        polylineOptions.add(first);
                                    }
                                    polylineOptions.width(10).color(Color.BLUE);
                                    Polyline polyline = getMapHolder().getMapController().addPolyline(polylineOptions);
                                    // Each new polyline joins the list under its lock, so
                                    // onNodePause and a later city switch can remove it from the
                                    // map.
                                    synchronized (polylines) {
                                        polylines.add(polyline);
                                    }
                                }
                            }
                        }
                    }).start();
                }

            }
        }
    }

    /**
     * Reads the street view flag from shared preferences, defaulting to false when unset.
     */
    private boolean isStreetViewMode(){
        return new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences).getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.streetview,false);
    }



    @Override
    public void onFinish() {
        LogHelper.logError("@@@", "onFinish: ");
        super.onFinish();
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }
    /**
     * Last point selected by a long press or POI tap; null when nothing is selected.
     */
    private LatLng curLatLng= null;
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogHelper.logError("@@@", "onCameraChange: ");
        super.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogHelper.logError("@@@", "onCameraChangeFinish: ");
        super.onCameraChangeFinish(cameraPosition);
        // After 300 ms the compass is placed using the avatar's x coordinate and the top
        // interactive view's measured height. Both values are read when the delayed task runs, not
        // when it is posted.
        if(getMapHolder().isCompassVisible()) {
            getTopMapInteractiveView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMapHolder().setCompass((int) userImageView.getX(), getTopMapInteractiveView().getMeasuredHeight());
                }
            }, 300);
        }
        steetControl.onCameraChange(cameraPosition);

    }

    @Override
    public void onMapClick(LatLng latLng) {
        LogHelper.logError("@@@", "onMapClick: ");
        super.onMapClick(latLng);
        // A map tap clears the selection only when dimissViewFooter reports true.
        if (dimissViewFooter()) {
            if(getMapHolder() != null && getMapHolder().getOverlayManager()!=null) {
                getMapHolder().getOverlayManager().clearOverlay(true);
            }
            curLatLng = null;
        }

    }

    @Override
    public void onMapLoaded() {
        LogHelper.logError("@@@", "onMapLoaded: ");
        super.onMapLoaded();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        super.onMapLongClick(latLng);
        LogHelper.logError("@@@", "onMapLongClick: "+latLng.longitude+","+latLng.latitude);
        if(getMapHolder() != null && getMapHolder().getOverlayManager()!=null) {
            // The earlier overlay is cleared first, so only the long-pressed point stays marked.
            getMapHolder().getOverlayManager().clearOverlay(true);
            // GeoPoint takes longitude first, the reverse of LatLng's latitude-first order.
            GeoPoint point = new GeoPoint(latLng.longitude,latLng.latitude);
            getMapHolder().getOverlayManager().showGeoPoint(point);
            curLatLng = latLng;
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        LogHelper.logError("@@@", "onTouch: ");
        super.onTouch(motionEvent);
        steetControl.onMapTouch(motionEvent);
        float level = getMapController().getCameraPosition().zoom;
        if (motionEvent.getPointerCount() != 1)
            return;

    }

    @Override
    public void onPOIClick(Poi poi) {
        super.onPOIClick(poi);

        LogHelper.logError("@@@", "onPOIClick: ");
        if(getMapHolder() != null && getMapHolder().getOverlayManager()!=null) {
            getMapHolder().getOverlayManager().clearOverlay(true);
            // A POI with an id is shown as a POI. One without an id but with a coordinate is shown
            // as a plain point. A null POI only clears the overlay.
            if (poi!=null && !TextUtils.isEmpty(poi.getPoiId())){
                getMapHolder().getOverlayManager().showPoi(poi);
                curLatLng = poi.getCoordinate();
            }else if(poi!=null && poi.getCoordinate()!=null){
                LatLng latLng = poi.getCoordinate();
                GeoPoint point = new GeoPoint(latLng.longitude,latLng.latitude);
                getMapHolder().getOverlayManager().showGeoPoint(point);
                curLatLng = latLng;
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return super.onMarkerClick(marker);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        super.onMarkerDragStart(marker);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        super.onMarkerDrag(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        super.onMarkerDragEnd(marker);
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        super.onPolylineClick(polyline);
    }

    @Override
    public void onMyLocationChange(Location location) {
        super.onMyLocationChange(location);
    }

    private final View.OnClickListener startRouteFragmentListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Route and search screens are opened through intent action strings passed to
            // LocationProvider, while user settings opens through startFragment.
            Intent intent = new Intent("com.route.entry");
            LocationProvider.startIntent(intent);
        }
    };

    private final View.OnClickListener startSearchFragmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent("com.search.Search");
            LocationProvider.startIntent(intent);
        }

    };

    @Override
    public void onTurnPage() {
        super.onTurnPage();
        LogHelper.logInfo("Alex Test Msgbox", "DefaultFragment onTurnPage");
    }

    @Override
    public void onNodeStop() {
        super.onNodeStop();
        LogHelper.logInfo("Alex Test Msgbox", "DefaultFragment onStop");
    }

    /**
     * Returns true only when getGeoPoint(5) yields a point, the map holder exists, and the city of
     * LocationProvider's current point equals the city of a GeoPoint built from the map centre.
     * Either city being null gives false.
     */
    public boolean isSameCity() {
        boolean isSameCity = false;
        GeoPoint locPt = LocationProvider.getGeoPoint(5);
        if (locPt != null && getMapHolder() != null) {
            GeoPoint sysPt = LocationProvider.getCurrentGeoPoint();
            LatLng latLng =  getMapHolder().getMapCenter();
            GeoPoint centerPt = new GeoPoint(latLng.longitude, latLng.latitude);
            if (sysPt.getCity() != null && centerPt.getCity() != null) {
                if (centerPt.getCity().equals(sysPt.getCity())) {
                    isSameCity = true;
                }
            }
        }
        return isSameCity;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false leaves every key event unhandled by this fragment.
		return false;
	}
}
