package unnamed;

import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.CameraUpdate;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nordafen.library.Callback;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.NetworkUtil;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.SearchPOI;
import com.ixravik.map.model.template.PoiButtonTemplate;
import com.ixravik.map.model.template.PoiLayoutTemplate;
import com.ixravik.map.model.template.PoiLinkTemplate;
import com.ixravik.map.model.template.PoiTextTemplate;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.Poi;
import com.qualelin.api.services.core.LatLonPoint;
import com.qualelin.api.services.geocoder.GeocodeResult;
import com.qualelin.api.services.geocoder.GeocodeSearch;
import com.qualelin.api.services.geocoder.RegeocodeAddress;
import com.qualelin.api.services.geocoder.RegeocodeQuery;
import com.qualelin.api.services.geocoder.RegeocodeResult;
import com.qualelin.api.services.poisearch.PoiItem;
import com.qualelin.api.services.poisearch.PoiResult;
import com.qualelin.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Places POI markers on an IMMap and feeds point and POI details to a PoiResultReceiver; each open
 * detail view is tracked by the request code its callback receives.
 */
public class PoiMarkerController
{
    private int requestId;
    private IMMap map;
    private PoiResultReceiver receiver;
    private PoiResultReceiver fallbackReceiver;
    private PoiActionListener actionListener;
    private NearbyTracker nearbyTracker;
    /** 本控制器加到地图上的点，clearOverlay 时清空 */
    private final List<Marker> markers = new ArrayList<Marker>();
    /** addMarkers 最近一次加的结果点 */
    private final List<Marker> poiMarkers = new ArrayList<Marker>();
    private boolean autoClear = true;

    /**
     * Static accessors let the anonymous callbacks reach the private tracker and search.
     */
    public static NearbyTracker trackerOf(final PoiMarkerController poiMarkerController) {
        return poiMarkerController.nearbyTracker;
    }

    public static void startPoiSearch(final PoiMarkerController poiMarkerController, final POI poi, final int n) {
        poiMarkerController.searchPoiById(poi, n);
    }

    public PoiMarkerController(final IMMap map) {
        this.requestId = 0;
        this.nearbyTracker = new NearbyTracker();
        this.map = map;
    }

    public void setPoiDelegate(final PoiResultReceiver receiver) {
        this.receiver = receiver;
    }

    public void setSubPoiDelegate(final PoiResultReceiver fallbackReceiver) {
        this.fallbackReceiver = fallbackReceiver;
    }

    /**
     * The decoded bitmap is recycled right after the marker is added; decodeResource may return
     * null, hence the guard.
     */
    public Marker addMarker(final int n, final LatLng latLng) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).setAddByAnimation(false);
        markerOptions.draggable(true);
        final Bitmap decodeResource = BitmapFactory.decodeResource(this.map.getContext().getResources(), n);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(decodeResource));
        markerOptions.setFlat(false);
        final Marker addMarker = this.map.getMapController().addMarker(markerOptions);
        markers.add(addMarker);
        if (decodeResource != null) {
            decodeResource.recycle();
        }
        return addMarker;
    }

    /**
     * The caller's bitmap is recycled once the marker is added, so the caller must not draw or
     * reuse it afterwards.
     */
    public Marker addMarker(final Bitmap bitmap,final LatLng latLng) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).setAddByAnimation(true);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.setFlat(false);
        final Marker addMarker = this.map.getMapController().addMarker(markerOptions);
        markers.add(addMarker);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return addMarker;
    }

    public Marker addHighlightMarker(final LatLng latLng) {
        return this.addMarker(R.drawable.b_poi_hl, latLng);
    }

    /**
     * Returns null, not an empty list, for null or empty input. The result is index-aligned with
     * the input, which selectMarker relies on. From the eleventh item on, getPoiIcon returns 0.
     */
    public List<Marker> addMarkers(final List<PoiItem> list) {
        // 上一批结果的点先去掉，地图上只留本页的结果
        for (final Marker marker : poiMarkers) {
            marker.remove();
            markers.remove(marker);
        }
        poiMarkers.clear();
        if (list == null || list.isEmpty()) {
            return null;
        }
        final ArrayList<Marker> list2 = new ArrayList<Marker>();
        for (int i = 0; i < list.size(); ++i) {
            final PoiItem poiItem = list.get(i);
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude())).setAddByAnimation(true);
            markerOptions.draggable(true);
            final int icon = this.getPoiIcon(i, false);
            final Bitmap decodeResource = BitmapFactory.decodeResource(this.map.getContext().getResources(), icon);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(decodeResource));
            markerOptions.setFlat(false);
            final Marker addMarker = this.map.getMapController().addMarker(markerOptions);
            if (decodeResource != null) {
                decodeResource.recycle();
            }
            list2.add(addMarker);
        }
        markers.addAll(list2);
        poiMarkers.addAll(list2);
        return list2;
    }

    /**
     * Restores marker n to its normal icon and highlights marker n2, raising it to the top. A
     * negative n skips the restore; a negative n2 does nothing. An out-of-range index throws
     * inside the try and is only printed; if n is out of range, n2 is not highlighted.
     */
    public void selectMarker(final List<Marker> list, final int n, final int n2) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (n2 < 0) {
            return;
        }
        try {
            if (n >= 0) {
                final Marker marker = list.get(n);
                if (marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.map.getContext().getResources(), this.getPoiIcon(n, false))));
                }
            }
            final Marker marker2 = list.get(n2);
            if (marker2 != null) {
                marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.map.getContext().getResources(), this.getPoiIcon(n2, true))));
                marker2.setToTop();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With auto-clear off, clearOverlay keeps what is drawn, so a page's overlays survive while
     * another page covers it.
     */
    public void setAutoClear(final boolean autoClear) {
        this.autoClear = autoClear;
    }

    public void clearOverlay(final boolean b) {
        if (!autoClear) {
            return;
        }
        if (this.map != null && this.map.getMapController() != null) {
            this.map.getMapController().clear(b);
        }
        markers.clear();
    }

    /**
     * 先按 update 变换镜头，再把镜头中心移到 target
     */
    public void moveCamera(final CameraUpdate update, final LatLng target) {
        if (this.map != null && this.map.getMapController() != null) {
            this.map.getMapController().moveCamera(update);
            this.map.getMapController().moveCamera(CameraUpdateFactory.changeLatLng(target));
        }
    }

    /**
     * 显示或隐藏本控制器加到地图上的点
     */
    public void setMarkersVisible(final boolean visible) {
        for (final Marker marker : markers) {
            marker.setVisible(visible);
        }
    }

    /**
     * Opens the detail view with the "getting address" text as title; the callback gets the
     * request code. setGpsPoint must come before reverseGeocode because publishAddress reads the
     * flag when the result arrives.
     */
    public void showGpsDetail(final GeoPoint geoPoint) {
        final POI poi = PoiFactory.createPoi("", geoPoint);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isGPSPoint", true);
        final String title = MapApplication.getApplication().getString(R.string.select_point_from_map);
        final String loadingText = MapApplication.getApplication().getString(R.string.getting_address);
        poi.setName(title);
        this.openGpsPoint(poi, loadingText, bundle, 0, new Callback<Integer>() {
            @Override
            public void callback(final Integer n) {
                PoiMarkerController.trackerOf(PoiMarkerController.this).setGpsPoint(true);
                PoiMarkerController.trackerOf(PoiMarkerController.this).reverseGeocode(geoPoint, (int)n);
            }

            @Override
            public void error(final Throwable t, final boolean b) {
            }
        });
    }
    
    /**
     * Without a receiver nothing is shown and the callback never runs, so no geocoding starts. An
     * empty title falls back to the POI name.
     */
    private void openGpsPoint(final POI poi, final String title, final Bundle bundle, final int requestCode, final Callback<Integer> callback) {
        if (this.receiver == null) {
            return;
        }
        Bundle bundle2 = bundle;
        if (bundle == null) {
            bundle2 = new Bundle();
        }
        bundle2.putString("mainTitle", TextUtils.isEmpty(title) ? poi.getName() : title);
        bundle2.putSerializable("POI", poi);
        this.receiver.showPoiDetail(bundle2, requestCode, callback);
        if (this.actionListener != null) {
            this.actionListener.onAction();
        }
    }

    /**
     * Same flow as showGpsDetail, but adds a highlight marker and marks the tracker as a non-GPS
     * point.
     */
    public void showGeoPoint(final GeoPoint geoPoint) {
        this.addHighlightMarker(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        final POI poi = PoiFactory.createPoi("", geoPoint);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isGeoCode", true);
        final String title = MapApplication.getApplication().getString(R.string.select_point_from_map);
        final String loadingText = MapApplication.getApplication().getString(R.string.getting_address);
        poi.setName(title);
        this.openGeocodePoint(poi, loadingText, bundle, 0, new Callback<Integer>() {
            @Override
            public void callback(final Integer n) {
                PoiMarkerController.trackerOf(PoiMarkerController.this).setGpsPoint(false);
                PoiMarkerController.trackerOf(PoiMarkerController.this).reverseGeocode(geoPoint, (int)n);
            }

            @Override
            public void error(final Throwable t, final boolean b) {
            }
        });
    }
    
    private void openGeocodePoint(final POI poi, final String title, final Bundle bundle, final int requestCode, final Callback<Integer> callback) {
        if (this.receiver == null) {
            return;
        }
        Bundle bundle2 = bundle;
        if (bundle == null) {
            bundle2 = new Bundle();
        }
        bundle2.putString("mainTitle", TextUtils.isEmpty(title) ? poi.getName() : title);
        bundle2.putSerializable("POI", poi);
        this.receiver.showPoiDetail(bundle2, requestCode, callback);
        if (this.actionListener != null) {
            this.actionListener.onAction();
        }
    }

    /**
     * Marks the selected point again (the home map does so when it comes back to the front).
     */
    public void showLocation(final LatLng latLng) {
        this.addHighlightMarker(latLng);
    }

    /**
     * Highlights a tapped map POI and opens its detail view with layout templates keyed by
     * template id; a second put with the same id would replace the first. Once the view reports
     * its request code, the POI is looked up by id to fill in details.
     */
    public void showPoi(final Poi poi) {
        if (poi == null) {
            return;
        }
        this.addHighlightMarker(poi.getCoordinate());
        // The GeoPoint is built longitude first, matching the detail POI built in searchPoiById.
        final GeoPoint coord = new GeoPoint(poi.getCoordinate().longitude, poi.getCoordinate().latitude);
        final POI mapPoi = PoiFactory.createPoi(poi.getName(), coord);
        mapPoi.setId(poi.getPoiId());
        final Map<Integer, PoiLayoutTemplate> hashMap = new HashMap<Integer, PoiLayoutTemplate>();
        final PoiLayoutTemplate poiLayoutTemplate= new PoiTextTemplate();
        ((PoiTextTemplate)poiLayoutTemplate).setValue(poi.getName());
        poiLayoutTemplate.setId(2001);
        hashMap.put(poiLayoutTemplate.getId(), poiLayoutTemplate);
        final PoiLayoutTemplate poiLayoutTemplate2= new PoiTextTemplate();
        // Template 2009 holds a run of spaces only while the network is connected, otherwise an
        // empty string.
        if (NetworkUtil.isNetworkConnected(AppContextHolder.getContext())) {
            ((PoiTextTemplate)poiLayoutTemplate2).setValue("                      ");
        }
        else {
            ((PoiTextTemplate)poiLayoutTemplate2).setValue("");
        }
        poiLayoutTemplate2.setId(2009);
        hashMap.put(poiLayoutTemplate2.getId(), poiLayoutTemplate2);
        mapPoi.getPoiExtra().put("isMapPoint", true);
        final PoiLayoutTemplate poiLayoutTemplate3= new PoiLinkTemplate();
        ((PoiLinkTemplate)poiLayoutTemplate3).setAction("detail");
        poiLayoutTemplate3.setId(1002);
        hashMap.put(poiLayoutTemplate3.getId(), poiLayoutTemplate3);
        PoiLayoutTemplate poiLayoutTemplate4= new PoiButtonTemplate();
        PoiButtonTemplate poiButtonTemplate = (PoiButtonTemplate)poiLayoutTemplate4;
        poiButtonTemplate.setValue("");
        poiButtonTemplate.setAction("sebxy");
        poiLayoutTemplate4.setId(1003);
        hashMap.put(1003, poiLayoutTemplate4);
        poiLayoutTemplate4= new PoiButtonTemplate();
        poiButtonTemplate = (PoiButtonTemplate)poiLayoutTemplate4;
        poiButtonTemplate.setValue("");
        poiButtonTemplate.setAction("route");
        poiLayoutTemplate4.setId(2003);
        hashMap.put(2003, poiLayoutTemplate4);
        poiLayoutTemplate4= new PoiButtonTemplate();
        poiButtonTemplate = (PoiButtonTemplate)poiLayoutTemplate4;
        poiButtonTemplate.setValue("");
        poiButtonTemplate.setAction("nav");
        poiLayoutTemplate4.setId(1005);
        hashMap.put(1005, poiLayoutTemplate4);
        mapPoi.as(SearchPOI.class).setTemplateDataMap(hashMap);
        this.openMapPoi(mapPoi, poi.getName(), null, null, 0, new Callback<Integer>() {
            @Override
            public void callback(final Integer n) {
                PoiMarkerController.startPoiSearch(PoiMarkerController.this, mapPoi, n);
            }

            @Override
            public void error(final Throwable t, final boolean b) {
            }
        });
    }

    /**
     * Only the POI goes into the bundle. A null receiver means nothing is shown and the callback
     * never fires.
     */
    private void openMapPoi(final POI poi, final String s, final String s2, final Bundle bundle, final int requestCode, final Callback<Integer> callback) {
        if (this.receiver == null) {
            return;
        }
        Bundle bundle2 = bundle;
        if (bundle == null) {
            bundle2 = new Bundle();
        }
        if (TextUtils.isEmpty(s)) {
            poi.getName();
        }
        bundle2.putSerializable("POI", poi);
        this.receiver.showPoiDetail(bundle2, requestCode, callback);
        if (this.actionListener != null) {
            this.actionListener.onAction();
        }
    }

    /**
     * Asynchronous lookup by POI id; an empty id skips it. On status 0 with items only the first
     * item is used, and only if the receiver still shows requestCode, since the view may close
     * while the search runs. Other status codes are only logged.
     */
    private void searchPoiById(final POI poi, final int requestCode) {
        if (TextUtils.isEmpty(poi.getId())) {
            return;
        }
        final PoiSearch poiSearch = new PoiSearch(this.map.getContext());
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(final PoiResult poiResult, final int n) {
            }

            @Override
            public void onPoiItemSearched(final List<PoiItem> list, final int n) {
                if (n == 0) {
                    if (list != null && list.size() > 0) {
                        Log.d("@@@", list.get(0).getTitle() + ",getDistance=" + list.get(0).getDistance() + ",getSnippet=" + list.get(0).getSnippet() + ",getTypeDes=" + list.get(0).getTypeDes());
                        if (PoiMarkerController.this.receiver == null || !PoiMarkerController.this.receiver.isTipsShowing(requestCode)) {
                            return;
                        }
                        final PoiItem poiItem = list.get(0);
                        final POI detailPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                        // parseDistance needs a '.' in this text.
                        detailPoi.setDistance(PoiMarkerController.this.parseDistance(String.valueOf(poiItem.getDistance())));
                        detailPoi.setId(poiItem.getPoiId());
                        detailPoi.setAddr(poiItem.getSnippet());
                        detailPoi.setPhone(poiItem.getTel());
                        detailPoi.setType("poi");
                        if (detailPoi != null) {
                            final Bundle bundle = new Bundle();
                            detailPoi.getPoiExtra().put("isMapPoint", true);
                            bundle.putSerializable("POI", detailPoi);
                            PoiMarkerController.this.receiver.updatePoiDetail(bundle, requestCode);
                        }
                    }
                    else {
                        Log.d("@@@", "no_result");
                    }
                }
                else if (n == 21) {
                    Log.d("@@@", "error_network");
                }
                else if (n == 102) {
                    Log.d("@@@", "error_key");
                }
                else if (n == 105) {
                    Log.d("@@@", " \u67e5\u8be2\u7ed3\u679c\u4e3a\u7a7a\u3002");
                }
                else {
                    Log.d("@@@", "error_other");
                }
            }
        });
        poiSearch.searchPOIIdAsyn(poi.getId());
    }
    
    /**
     * Drops the first '.' and parses the rest: "12.5" gives 125, "120.0" gives 1200. Without a
     * '.', indexOf returns -1 and substring throws StringIndexOutOfBoundsException; a second '.'
     * makes parseInt throw NumberFormatException.
     */
    public int parseDistance(final String s) {
        return Integer.parseInt(s.substring(0, s.indexOf(".")) + s.substring(s.indexOf(".") + 1));
    }
    
    /**
     * requestId is only ever set to 0 in this class, so this checks request 0 on the fallback
     * receiver.
     */
    public boolean isFooterVisible() {
        return this.fallbackReceiver != null && this.fallbackReceiver.isTipsShowing(this.requestId);
    }
    
    /**
     * Indexes 0 to 9 map to numbered icons 1 to 10, the highlighted variant when b is true; any
     * other index returns 0.
     */
    public int getPoiIcon(final int n, final boolean b) {
        int n2 = 0;
        if (n == 0) {
            if (b) {
                n2 = R.drawable.b_poi_1_hl;
            }
            else {
                n2 = R.drawable.b_poi_1;
            }
        }
        else if (n == 1) {
            if (b) {
                n2 = R.drawable.b_poi_2_hl;
            }
            else {
                n2 = R.drawable.b_poi_2;
            }
        }
        else if (n == 2) {
            if (b) {
                n2 = R.drawable.b_poi_3_hl;
            }
            else {
                n2 = R.drawable.b_poi_3;
            }
        }
        else if (n == 3) {
            if (b) {
                n2 = R.drawable.b_poi_4_hl;
            }
            else {
                n2 = R.drawable.b_poi_4;
            }
        }
        else if (n == 4) {
            if (b) {
                n2 = R.drawable.b_poi_5_hl;
            }
            else {
                n2 = R.drawable.b_poi_5;
            }
        }
        else if (n == 5) {
            if (b) {
                n2 = R.drawable.b_poi_6_hl;
            }
            else {
                n2 = R.drawable.b_poi_6;
            }
        }
        else if (n == 6) {
            if (b) {
                n2 = R.drawable.b_poi_7_hl;
            }
            else {
                n2 = R.drawable.b_poi_7;
            }
        }
        else if (n == 7) {
            if (b) {
                n2 = R.drawable.b_poi_8_hl;
            }
            else {
                n2 = R.drawable.b_poi_8;
            }
        }
        else if (n == 8) {
            if (b) {
                n2 = R.drawable.b_poi_9_hl;
            }
            else {
                n2 = R.drawable.b_poi_9;
            }
        }
        else if (n == 9) {
            if (b) {
                n2 = R.drawable.b_poi_10_hl;
            }
            else {
                n2 = R.drawable.b_poi_10;
            }
        }
        return n2;
    }
    
    /**
     * Reverse-geocodes a picked point, publishes its address into the open detail view and, if
     * nearby POIs came back, rotates the "nearby" text through them on a Timer.
     */
    public class NearbyTracker
    {
        private List<POI> nearbyPois;
        private int rotationIndex;
        private Timer timer;
        private String title;
        private RegeocodeAddress address;
        private RotationTask rotationTask;
        private POI currentPoi;
        private boolean gpsPoint;
        
        private NearbyTracker() {
            this.nearbyPois = new ArrayList<POI>();
            this.rotationIndex = 0;
            this.title = null;
            this.currentPoi = null;
            this.gpsPoint = false;
        }
        
        /**
         * Cancels the task, purges it from the timer queue, then cancels the timer so its thread
         * ends. Calling it again is a no-op.
         */
        private void stopTimer() {
            if (this.rotationTask != null) {
                this.rotationTask.cancel();
                this.timer.purge();
                this.rotationTask = null;
            }
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        }
        
        /**
         * Resets the rotation and stops any running timer first, so a new point never shares a
         * timer with the previous one. The default title stays if the lookup finds no formatted
         * address.
         */
        public void reverseGeocode(final GeoPoint geoPoint, final int requestCode) {
            this.rotationIndex = 0;
            this.nearbyPois.clear();
            this.stopTimer();
            this.title = MapApplication.getApplication().getString(R.string.select_point_from_map);
            this.currentPoi = PoiFactory.createPoi(this.title, geoPoint);
            final GeocodeSearch geocodeSearch = new GeocodeSearch(AppContextHolder.getContext());
            final RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
            // Asks for nearby POIs along with the address; they feed the rotation.
            regeocodeQuery.setShowPoi(true);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(final RegeocodeResult regeocodeResult, final int n) {
                    // On status 0 with a null or empty address list nothing is published. On any
                    // other status the point is republished under the current title.
                    if (n == 0) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddressList() != null && regeocodeResult.getRegeocodeAddressList().size() > 0) {
                            NearbyTracker.this.address = regeocodeResult.getRegeocodeAddressList().get(0);
                            if (!TextUtils.isEmpty(NearbyTracker.this.address.getFormatAddress())) {
                                NearbyTracker.this.title = NearbyTracker.this.address.getFormatAddress();
                                NearbyTracker.this.currentPoi.setName(NearbyTracker.this.title);
                            }
                            NearbyTracker.this.nearbyPois.clear();
                            for (int i = 0; i < NearbyTracker.this.address.getPois().size(); ++i) {
                                final PoiItem poiItem = NearbyTracker.this.address.getPois().get(i);
                                final POI nearbyPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                                nearbyPoi.setId(poiItem.getPoiId());
                                NearbyTracker.this.nearbyPois.add(nearbyPoi);
                            }
                            // Without nearby POIs the default string fills the "nearby" text and
                            // no timer starts.
                            String firstName = MapApplication.getApplication().getString(R.string.select_point_from_map);
                            if (NearbyTracker.this.nearbyPois.size() > 0) {
                                firstName = NearbyTracker.this.nearbyPois.get(0).getName();
                            }
                            NearbyTracker.this.publishAddress(firstName, requestCode);
                            // cycle the "nearby" text through the found POIs every 20 seconds
                            if (NearbyTracker.this.nearbyPois.size() > 0) {
                                NearbyTracker.this.rotationTask = new RotationTask();
                                NearbyTracker.this.rotationTask.requestCode = requestCode;
                                NearbyTracker.this.timer = new Timer();
                                NearbyTracker.this.timer.scheduleAtFixedRate(NearbyTracker.this.rotationTask, 20000L, 20000L);
                            }
                        }
                    }
                    else {
                        if (PoiMarkerController.this.receiver == null) {
                            return;
                        }
                        NearbyTracker.this.currentPoi = PoiFactory.createPoi(NearbyTracker.this.title, geoPoint);
                        NearbyTracker.this.publishAddress(NearbyTracker.this.title, requestCode);
                    }
                }

                @Override
                public void onGeocodeSearched(final GeocodeResult geocodeResult, final int n) {
                }
            });
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }
        
        /**
         * isGeoCode and isGPSPoint are always set opposite. mainTitle is the address title; s only
         * fills the something_nearby text, which also becomes the POI address. The view is updated
         * only while it still shows request n.
         */
        private void publishAddress(final String s, final int n) {
            if (PoiMarkerController.this.receiver == null) {
                return;
            }
            final Bundle bundle = new Bundle();
            if (this.isGpsPoint()) {
                bundle.putBoolean("isGeoCode", false);
                bundle.putBoolean("isGPSPoint", true);
            }
            else {
                bundle.putBoolean("isGeoCode", true);
                bundle.putBoolean("isGPSPoint", false);
            }
            bundle.putString("mainTitle", this.title);
            final String string = MapApplication.getApplication().getString(R.string.something_nearby, new Object[] { s });
            bundle.putString("address", string);
            this.currentPoi.setAddr(string);
            bundle.putSerializable("POI", this.currentPoi);
            if (PoiMarkerController.this.receiver.isTipsShowing(n)) {
                PoiMarkerController.this.receiver.updatePoiDetail(bundle, n);
            }
        }
        
        public boolean isGpsPoint() {
            return this.gpsPoint;
        }
        
        public void setGpsPoint(final boolean gpsPoint) {
            this.gpsPoint = gpsPoint;
        }
        
        class RotationTask extends TimerTask
        {
            /**
             * Set right after construction in reverseGeocode.
             */
            int requestCode = 0;

            private RotationTask() {
            }

            /**
             * Runs on the timer thread. Stops the rotation once the receiver is gone or no longer
             * shows this request; the index step and publish are handed to map.post.
             */
            @Override
            public void run() {
                if (PoiMarkerController.this.receiver == null || !PoiMarkerController.this.receiver.isTipsShowing(this.requestCode)) {
                    NearbyTracker.this.stopTimer();
                    return;
                }
                if (PoiMarkerController.this.map != null) {
                    PoiMarkerController.this.map.post(new Runnable() {
                        @Override
                        public void run() {
                            if (NearbyTracker.this.nearbyPois != null && NearbyTracker.this.nearbyPois.size() > 0) {
                                // The initial publish already showed POI 0, so the first tick
                                // shows POI 1. With 3 POIs the sequence is 1, 2, 0, 1, and so on.
                                NearbyTracker.this.rotationIndex = NearbyTracker.this.rotationIndex + 1;
                                if (NearbyTracker.this.rotationIndex > NearbyTracker.this.nearbyPois.size() - 1) {
                                    NearbyTracker.this.rotationIndex = 0;
                                }
                                NearbyTracker.this.publishAddress(NearbyTracker.this.nearbyPois.get(NearbyTracker.this.rotationIndex).getName(), RotationTask.this.requestCode);
                            }
                        }
                    });
                }
            }
        }
    }
    
    public interface PoiActionListener
    {
        void onAction();
    }
}
