/*
 * Places and tracks markers on a map and drives the point-detail flow around them. Every marker
 * added here goes into markers; the latest search page also goes into poiMarkers, which addMarkers
 * swaps out on each call. The show methods build a POI and a Bundle and pass them to
 * receiver.showPoiDetail with a callback. When the receiver calls back with a request code, an
 * async lookup starts: either a reverse geocode in NearbyTracker or a POI search by id. Its result
 * reaches receiver.updatePoiDetail only while receiver.isTipsShowing still holds for that code,
 * and after a reverse geocode a Timer re-publishes the nearby text every 20 seconds.
 */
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

public class PoiMarkerController
{
    /**
     * Only the constructor sets this, so isFooterVisible always asks about request 0.
     */
    private int requestId;
    private IMMap map;
    /**
     * Every detail flow needs this receiver: while it is null the open methods return early, so no
     * callback fires and no lookup starts.
     */
    private PoiResultReceiver receiver;
    /**
     * Read only by isFooterVisible.
     */
    private PoiResultReceiver fallbackReceiver;
    /**
     * When set, it is told after each detail view is handed to the receiver.
     */
    private PoiActionListener actionListener;
    private NearbyTracker nearbyTracker;
    /** 本控制器加到地图上的点，clearOverlay 时清空 */
    private final List<Marker> markers = new ArrayList<Marker>();
    /** addMarkers 最近一次加的结果点 */
    private final List<Marker> poiMarkers = new ArrayList<Marker>();
    /**
     * Checked by clearOverlay; true by default.
     */
    private boolean autoClear = true;

    /**
     * Static accessor the anonymous callbacks below use to reach the tracker of their enclosing
     * controller.
     */
    public static NearbyTracker trackerOf(final PoiMarkerController poiMarkerController) {
        return poiMarkerController.nearbyTracker;
    }

    /**
     * Static entry used by the showPoi callback to start the id lookup with the request code the
     * receiver supplies.
     */
    public static void startPoiSearch(final PoiMarkerController poiMarkerController, final POI poi, final int requestCode) {
        poiMarkerController.searchPoiById(poi, requestCode);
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
     * Adds one draggable marker without animation, using a drawable decoded from iconResId. The
     * decoded bitmap is recycled right after the marker is added. decodeResource may return null,
     * hence the null check.
     */
    public Marker addMarker(final int iconResId, final LatLng latLng) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).setAddByAnimation(false);
        markerOptions.draggable(true);
        final Bitmap iconBitmap = BitmapFactory.decodeResource(this.map.getContext().getResources(), iconResId);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
        markerOptions.setFlat(false);
        final Marker marker = this.map.getMapController().addMarker(markerOptions);
        markers.add(marker);
        if (iconBitmap != null) {
            iconBitmap.recycle();
        }
        return marker;
    }

    /**
     * Unlike the resource overload, this one animates the marker in and recycles the caller's
     * bitmap, so the caller must not use that bitmap afterwards.
     */
    public Marker addMarker(final Bitmap bitmap,final LatLng latLng) {
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).setAddByAnimation(true);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.setFlat(false);
        final Marker marker = this.map.getMapController().addMarker(markerOptions);
        markers.add(marker);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return marker;
    }

    /**
     * Goes only into markers, not poiMarkers, so the next addMarkers leaves it in place; only
     * clearOverlay drops it.
     */
    public Marker addHighlightMarker(final LatLng latLng) {
        return this.addMarker(R.drawable.b_poi_hl, latLng);
    }

    /**
     * Numbers the markers by list position through getPoiIcon, so items past the tenth get icon id
     * 0. Returns null for a null or empty list, but only after the previous page's markers are
     * gone.
     */
    public List<Marker> addMarkers(final List<PoiItem> poiItems) {
        // 上一批结果的点先去掉，地图上只留本页的结果
        for (final Marker marker : poiMarkers) {
            marker.remove();
            markers.remove(marker);
        }
        poiMarkers.clear();
        if (poiItems == null || poiItems.isEmpty()) {
            return null;
        }
        final ArrayList<Marker> markerList = new ArrayList<Marker>();
        for (int i = 0; i < poiItems.size(); ++i) {
            final PoiItem poiItem = poiItems.get(i);
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude())).setAddByAnimation(true);
            markerOptions.draggable(true);
            final int icon = this.getPoiIcon(i, false);
            final Bitmap iconBitmap = BitmapFactory.decodeResource(this.map.getContext().getResources(), icon);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            markerOptions.setFlat(false);
            final Marker marker = this.map.getMapController().addMarker(markerOptions);
            if (iconBitmap != null) {
                iconBitmap.recycle();
            }
            markerList.add(marker);
        }
        // The same markers go into both lists, so both clearOverlay and the next page can find
        // them.
        markers.addAll(markerList);
        poiMarkers.addAll(markerList);
        return markerList;
    }

    /**
     * Restores marker previousIndex to its normal icon and highlights marker selectedIndex, raising it to the top. A
     * negative previousIndex skips the restore; a negative selectedIndex does nothing. An out-of-range index throws
     * inside the try and is only printed; if previousIndex is out of range, selectedIndex is not highlighted.
     */
    public void selectMarker(final List<Marker> markerList, final int previousIndex, final int selectedIndex) {
        if (markerList == null || markerList.isEmpty()) {
            return;
        }
        if (selectedIndex < 0) {
            return;
        }
        try {
            if (previousIndex >= 0) {
                final Marker previousMarker = markerList.get(previousIndex);
                if (previousMarker != null) {
                    previousMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.map.getContext().getResources(), this.getPoiIcon(previousIndex, false))));
                }
            }
            final Marker selectedMarker = markerList.get(selectedIndex);
            if (selectedMarker != null) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.map.getContext().getResources(), this.getPoiIcon(selectedIndex, true))));
                selectedMarker.setToTop();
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

    /**
     * clear(keepMyLocation) wipes the controller's whole map, not just this controller's markers.
     * poiMarkers is left as is, so the next addMarkers calls remove on markers that were already
     * cleared. With autoClear off, both the map and the markers list are kept.
     */
    public void clearOverlay(final boolean keepMyLocation) {
        if (!autoClear) {
            return;
        }
        if (this.map != null && this.map.getMapController() != null) {
            this.map.getMapController().clear(keepMyLocation);
        }
        markers.clear();
    }

    /**
     * 先按 update 变换镜头，再把镜头中心移到 target
     */
    public void moveCamera(final CameraUpdate update, final LatLng target) {
        // The two moves run in order, so the target's coordinates win over any centre set by
        // update, while zoom or tilt from update remain.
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
     * Shows the point under a placeholder name, with the loading text as mainTitle and isGPSPoint
     * set. The request code handed to the receiver is 0; the code the callback receives is
     * whatever the receiver returns.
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
            public void callback(final Integer requestCode) {
                // Must be set before reverseGeocode, because publishAddress reads it to choose the
                // isGeoCode and isGPSPoint flags.
                PoiMarkerController.trackerOf(PoiMarkerController.this).setGpsPoint(true);
                PoiMarkerController.trackerOf(PoiMarkerController.this).reverseGeocode(geoPoint, (int)requestCode);
            }

            @Override
            public void error(final Throwable t, final boolean callbackError) {
            }
        });
    }
    
    /**
     * mainTitle falls back to the POI name when title is empty; the POI is put under "POI" for the
     * detail view.
     */
    private void openGpsPoint(final POI poi, final String title, final Bundle bundle, final int requestCode, final Callback<Integer> callback) {
        if (this.receiver == null) {
            return;
        }
        Bundle detailBundle = bundle;
        if (bundle == null) {
            detailBundle = new Bundle();
        }
        // Writes into the caller's bundle when one is given, so its isGPSPoint flag travels with
        // the title.
        detailBundle.putString("mainTitle", TextUtils.isEmpty(title) ? poi.getName() : title);
        detailBundle.putSerializable("POI", poi);
        this.receiver.showPoiDetail(detailBundle, requestCode, callback);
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
            public void callback(final Integer requestCode) {
                // False here makes publishAddress send isGeoCode true and isGPSPoint false for
                // this point.
                PoiMarkerController.trackerOf(PoiMarkerController.this).setGpsPoint(false);
                PoiMarkerController.trackerOf(PoiMarkerController.this).reverseGeocode(geoPoint, (int)requestCode);
            }

            @Override
            public void error(final Throwable t, final boolean callbackError) {
            }
        });
    }
    
    /**
     * Same bundle handling as openGpsPoint; only the flags the caller put in the bundle differ.
     */
    private void openGeocodePoint(final POI poi, final String title, final Bundle bundle, final int requestCode, final Callback<Integer> callback) {
        if (this.receiver == null) {
            return;
        }
        Bundle detailBundle = bundle;
        if (bundle == null) {
            detailBundle = new Bundle();
        }
        detailBundle.putString("mainTitle", TextUtils.isEmpty(title) ? poi.getName() : title);
        detailBundle.putSerializable("POI", poi);
        this.receiver.showPoiDetail(detailBundle, requestCode, callback);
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
     * Turns a tapped map POI into a detail view: marks it, builds a template map for the detail
     * layout, and once the receiver returns a request code, looks the POI up by id to fill in
     * address, phone and distance.
     */
    public void showPoi(final Poi poi) {
        if (poi == null) {
            return;
        }
        this.addHighlightMarker(poi.getCoordinate());
        // GeoPoint takes longitude first here, as it does everywhere in this class, while LatLng
        // takes latitude first.
        final GeoPoint coord = new GeoPoint(poi.getCoordinate().longitude, poi.getCoordinate().latitude);
        final POI mapPoi = PoiFactory.createPoi(poi.getName(), coord);
        mapPoi.setId(poi.getPoiId());
        // Templates are keyed by their own ids; later puts with the same id would replace earlier
        // ones.
        final Map<Integer, PoiLayoutTemplate> templates = new HashMap<Integer, PoiLayoutTemplate>();
        final PoiLayoutTemplate nameTemplate= new PoiTextTemplate();
        ((PoiTextTemplate)nameTemplate).setValue(poi.getName());
        nameTemplate.setId(2001);
        templates.put(nameTemplate.getId(), nameTemplate);
        final PoiLayoutTemplate spacerTemplate= new PoiTextTemplate();
        // The whitespace value is used only when a network connection exists; offline the spacer
        // is empty.
        if (NetworkUtil.isNetworkConnected(AppContextHolder.getContext())) {
            ((PoiTextTemplate)spacerTemplate).setValue("                      ");
        }
        else {
            ((PoiTextTemplate)spacerTemplate).setValue("");
        }
        spacerTemplate.setId(2009);
        templates.put(spacerTemplate.getId(), spacerTemplate);
        // The same isMapPoint flag is put again on the POI built from the search result, so the
        // detail view keeps treating it as a map point after the update.
        mapPoi.getPoiExtra().put("isMapPoint", true);
        final PoiLayoutTemplate detailLinkTemplate= new PoiLinkTemplate();
        ((PoiLinkTemplate)detailLinkTemplate).setAction("detail");
        detailLinkTemplate.setId(1002);
        templates.put(detailLinkTemplate.getId(), detailLinkTemplate);
        PoiLayoutTemplate buttonTemplate= new PoiButtonTemplate();
        PoiButtonTemplate poiButtonTemplate = (PoiButtonTemplate)buttonTemplate;
        poiButtonTemplate.setValue("");
        poiButtonTemplate.setAction("sebxy");
        buttonTemplate.setId(1003);
        templates.put(1003, buttonTemplate);
        buttonTemplate= new PoiButtonTemplate();
        poiButtonTemplate = (PoiButtonTemplate)buttonTemplate;
        poiButtonTemplate.setValue("");
        poiButtonTemplate.setAction("route");
        buttonTemplate.setId(2003);
        templates.put(2003, buttonTemplate);
        buttonTemplate= new PoiButtonTemplate();
        poiButtonTemplate = (PoiButtonTemplate)buttonTemplate;
        poiButtonTemplate.setValue("");
        poiButtonTemplate.setAction("nav");
        buttonTemplate.setId(1005);
        templates.put(1005, buttonTemplate);
        mapPoi.as(SearchPOI.class).setTemplateDataMap(templates);
        // mapPoi carries poi.getPoiId(), which searchPoiById needs; with an empty id the lookup
        // never starts.
        this.openMapPoi(mapPoi, poi.getName(), null, null, 0, new Callback<Integer>() {
            @Override
            public void callback(final Integer requestCode) {
                PoiMarkerController.startPoiSearch(PoiMarkerController.this, mapPoi, requestCode);
            }

            @Override
            public void error(final Throwable t, final boolean callbackError) {
            }
        });
    }

    /**
     * Unlike the other open methods, only the POI goes into the bundle; no mainTitle is stored.
     */
    private void openMapPoi(final POI poi, final String title, final String s2, final Bundle bundle, final int requestCode, final Callback<Integer> callback) {
        if (this.receiver == null) {
            return;
        }
        Bundle detailBundle = bundle;
        if (bundle == null) {
            detailBundle = new Bundle();
        }
        if (TextUtils.isEmpty(title)) {
            poi.getName();
        }
        detailBundle.putSerializable("POI", poi);
        this.receiver.showPoiDetail(detailBundle, requestCode, callback);
        if (this.actionListener != null) {
            this.actionListener.onAction();
        }
    }

    /**
     * Starts an async search for the POI's id. Only the first result is used, and only if the
     * receiver still shows requestCode when the answer arrives; otherwise the result is dropped.
     */
    private void searchPoiById(final POI poi, final int requestCode) {
        if (TextUtils.isEmpty(poi.getId())) {
            return;
        }
        final PoiSearch poiSearch = new PoiSearch(this.map.getContext());
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(final PoiResult poiResult, final int rCode) {
            }

            @Override
            public void onPoiItemSearched(final List<PoiItem> poiItems, final int rCode) {
                // rCode 0 is success; the other codes are only logged and leave the detail view as
                // it was.
                if (rCode == 0) {
                    if (poiItems != null && poiItems.size() > 0) {
                        Log.d("@@@", poiItems.get(0).getTitle() + ",getDistance=" + poiItems.get(0).getDistance() + ",getSnippet=" + poiItems.get(0).getSnippet() + ",getTypeDes=" + poiItems.get(0).getTypeDes());
                        if (PoiMarkerController.this.receiver == null || !PoiMarkerController.this.receiver.isTipsShowing(requestCode)) {
                            return;
                        }
                        final PoiItem poiItem = poiItems.get(0);
                        final POI detailPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                        // Distance goes through its string form: a value printed as "120.0"
                        // becomes 1200 in parseDistance.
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
                else if (rCode == 21) {
                    Log.d("@@@", "error_network");
                }
                else if (rCode == 102) {
                    Log.d("@@@", "error_key");
                }
                else if (rCode == 105) {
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
     * Drops the first '.' and parses the digits, so "12.5" gives 125. Input without a '.' makes
     * indexOf return -1 and substring throw StringIndexOutOfBoundsException.
     */
    public int parseDistance(final String distanceText) {
        return Integer.parseInt(distanceText.substring(0, distanceText.indexOf(".")) + distanceText.substring(distanceText.indexOf(".") + 1));
    }
    
    /**
     * Asks the secondary receiver about request 0, since requestId never changes from its initial
     * value; false while no secondary receiver is set.
     */
    public boolean isFooterVisible() {
        return this.fallbackReceiver != null && this.fallbackReceiver.isTipsShowing(this.requestId);
    }
    
    /**
     * Indexes 0 to 9 map to numbered icons 1 to 10, the highlighted variant when highlighted is true; any
     * other index returns 0.
     */
    public int getPoiIcon(final int index, final boolean highlighted) {
        int iconResId = 0;
        if (index == 0) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_1_hl;
            }
            else {
                iconResId = R.drawable.b_poi_1;
            }
        }
        else if (index == 1) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_2_hl;
            }
            else {
                iconResId = R.drawable.b_poi_2;
            }
        }
        else if (index == 2) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_3_hl;
            }
            else {
                iconResId = R.drawable.b_poi_3;
            }
        }
        else if (index == 3) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_4_hl;
            }
            else {
                iconResId = R.drawable.b_poi_4;
            }
        }
        else if (index == 4) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_5_hl;
            }
            else {
                iconResId = R.drawable.b_poi_5;
            }
        }
        else if (index == 5) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_6_hl;
            }
            else {
                iconResId = R.drawable.b_poi_6;
            }
        }
        else if (index == 6) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_7_hl;
            }
            else {
                iconResId = R.drawable.b_poi_7;
            }
        }
        else if (index == 7) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_8_hl;
            }
            else {
                iconResId = R.drawable.b_poi_8;
            }
        }
        else if (index == 8) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_9_hl;
            }
            else {
                iconResId = R.drawable.b_poi_9;
            }
        }
        else if (index == 9) {
            if (highlighted) {
                iconResId = R.drawable.b_poi_10_hl;
            }
            else {
                iconResId = R.drawable.b_poi_10;
            }
        }
        return iconResId;
    }
    
    /**
     * Holds the state of the latest reverse geocode: the point being described, its title, the
     * nearby POIs and the timer that rotates them. Each reverseGeocode call resets all of it, so
     * one controller tracks only one point at a time.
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
         * rotationTask and timer are created together, so timer is non-null whenever the task is.
         * purge drops the cancelled task before the timer itself is cancelled and released.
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
         * Resets the title to the placeholder first, so a failed lookup publishes the placeholder
         * rather than the previous point's address.
         */
        public void reverseGeocode(final GeoPoint geoPoint, final int requestCode) {
            this.rotationIndex = 0;
            this.nearbyPois.clear();
            // Stops any rotation from the previous point before starting a new lookup, so two
            // timers never publish for different points.
            this.stopTimer();
            this.title = MapApplication.getApplication().getString(R.string.select_point_from_map);
            this.currentPoi = PoiFactory.createPoi(this.title, geoPoint);
            final GeocodeSearch geocodeSearch = new GeocodeSearch(AppContextHolder.getContext());
            final RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
            regeocodeQuery.setShowPoi(true);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(final RegeocodeResult regeocodeResult, final int rCode) {
                    // On success with an empty address list nothing is published, and the detail
                    // view keeps its loading text.
                    if (rCode == 0) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddressList() != null && regeocodeResult.getRegeocodeAddressList().size() > 0) {
                            NearbyTracker.this.address = regeocodeResult.getRegeocodeAddressList().get(0);
                            if (!TextUtils.isEmpty(NearbyTracker.this.address.getFormatAddress())) {
                                NearbyTracker.this.title = NearbyTracker.this.address.getFormatAddress();
                                NearbyTracker.this.currentPoi.setName(NearbyTracker.this.title);
                            }
                            // Cleared again because the list could have changed between
                            // reverseGeocode and this async answer.
                            NearbyTracker.this.nearbyPois.clear();
                            for (int i = 0; i < NearbyTracker.this.address.getPois().size(); ++i) {
                                final PoiItem poiItem = NearbyTracker.this.address.getPois().get(i);
                                final POI nearbyPoi = PoiFactory.createPoi(poiItem.getTitle(), new GeoPoint(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                                nearbyPoi.setId(poiItem.getPoiId());
                                NearbyTracker.this.nearbyPois.add(nearbyPoi);
                            }
                            // The first nearby POI's name fills the first publish; with no POIs
                            // the placeholder string is used.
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
                                // The first tick comes 20 seconds after this publish and then
                                // repeats every 20 seconds; the task stops itself once the view
                                // moves on.
                                NearbyTracker.this.timer.scheduleAtFixedRate(NearbyTracker.this.rotationTask, 20000L, 20000L);
                            }
                        }
                    }
                    else {
                        // Only the failure path checks the receiver here; publishAddress repeats
                        // the check in both cases.
                        if (PoiMarkerController.this.receiver == null) {
                            return;
                        }
                        // Rebuilds the point under the placeholder title, so the view shows the
                        // coordinates without an address.
                        NearbyTracker.this.currentPoi = PoiFactory.createPoi(NearbyTracker.this.title, geoPoint);
                        NearbyTracker.this.publishAddress(NearbyTracker.this.title, requestCode);
                    }
                }

                @Override
                public void onGeocodeSearched(final GeocodeResult geocodeResult, final int rCode) {
                }
            });
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }
        
        /**
         * isGeoCode and isGPSPoint are always set opposite. mainTitle is the address title; nearbyName only
         * fills the something_nearby text, which also becomes the POI address. The view is updated
         * only while it still shows the request numbered requestCode.
         */
        private void publishAddress(final String nearbyName, final int requestCode) {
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
            final String nearbyText = MapApplication.getApplication().getString(R.string.something_nearby, new Object[] { nearbyName });
            bundle.putString("address", nearbyText);
            this.currentPoi.setAddr(nearbyText);
            bundle.putSerializable("POI", this.currentPoi);
            if (PoiMarkerController.this.receiver.isTipsShowing(requestCode)) {
                PoiMarkerController.this.receiver.updatePoiDetail(bundle, requestCode);
            }
        }
        
        public boolean isGpsPoint() {
            return this.gpsPoint;
        }
        
        public void setGpsPoint(final boolean gpsPoint) {
            this.gpsPoint = gpsPoint;
        }
        
        /**
         * Runs on the Timer's thread. It checks the receiver there and stops the timer once the
         * detail view no longer shows its request. The index update and publish are posted through
         * map.post, which hands them off to run on whatever thread that post delivers to rather
         * than on the Timer's thread.
         */
        class RotationTask extends TimerTask
        {
            /**
             * Set right after construction, before scheduling, so every tick checks the request it
             * was created for.
             */
            int requestCode = 0;

            private RotationTask() {
            }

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
                                // rotationIndex starts at 0, which was published first, so with
                                // three POIs the ticks show 1, 2, 0, 1 and so on; with one POI the
                                // same name is republished each time.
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
    
    /**
     * Receives a signal each time a detail view is handed to the receiver.
     */
    public interface PoiActionListener
    {
        void onAction();
    }
}
