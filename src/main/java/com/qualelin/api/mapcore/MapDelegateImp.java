/*
 * Keeps the map's whole state (camera, zoom limits, overlays, location dot, info window, gesture
 * switches and listeners) and turns the host view's size and touch events into camera moves and
 * listener calls. Each camera change goes through setCamera, which clamps and normalizes the
 * values, rebuilds the MapProjection from the new camera and viewport, asks the view to redraw,
 * and then notifies the listeners, the cluster managers and the overlay manager. Taps, long
 * presses and drags are resolved by hit-testing on screen boxes built from that projection.
 * Location fixes come from a LocationSource that is activated only while the location layer is
 * enabled, and they may move the camera depending on the location type.
 */
package com.qualelin.api.mapcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.qualelin.api.maps.LocationSource;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.ClusterManager;
import com.qualelin.api.maps.model.ClusterOptions;
import com.qualelin.api.maps.model.GroundOverlay;
import com.qualelin.api.maps.model.GroundOverlayOptions;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.MyLocationStyle;
import com.qualelin.api.maps.model.NavigateArrow;
import com.qualelin.api.maps.model.NavigateArrowOptions;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.maps.model.TileOverlayOptions;
import com.qualelin.mapcore.DPoint;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 地图的状态：相机、缩放范围、覆盖物、定位点、手势和监听器。The view given in the constructor
 * draws this state and hands its size and touch events back here.
 */
public class MapDelegateImp implements MapView2, MapEngine {
    /**
     * Bounds every camera goes through: MIN_ZOOM is the lowest minimum setMinZoomLevel accepts,
     * MAX_ZOOM starts maxZoom, and MAX_TILT caps tilt in degrees.
     */
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 20f;
    public static final float MAX_TILT = 45f;
    /** Extra pixels around a polyline that still count as a click on it. */
    private static final int LINE_HIT_SLOP = 10;

    private final Context context;
    private final View view;
    /**
     * Rebuilt by updateProjection after every camera or viewport change, so screen and geo
     * conversions in the hit tests always match the camera last set.
     */
    private final MapProjection projection = new MapProjection();
    private final TileOverlayBinder uiSettings;
    private final OverlayManager overlayManager;

    /**
     * Each change builds a new CameraPosition rather than editing fields, so a reference captured
     * in setCamera keeps the values of that call.
     */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    /**
     * setMinZoomLevel can raise minZoom; setCamera clamps every zoom into [minZoom, maxZoom].
     */
    private float minZoom = MIN_ZOOM;
    private float maxZoom = MAX_ZOOM;
    /**
     * Zero until the view reports its size, so before that the viewport is 0 by 0 and fitting
     * bounds keeps the current zoom.
     */
    private int width;
    private int height;
    /**
     * -1 means no explicit pixel: updateProjection then uses half the width and height.
     */
    private int centerPixelX = -1;
    private int centerPixelY = -1;

    /**
     * Copy-on-write lists, so the drawing and hit-testing loops iterate over a snapshot even if
     * another thread adds or removes items meanwhile; list order is drawing order.
     */
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private final List<NavigateArrow> arrows = new CopyOnWriteArrayList<NavigateArrow>();
    private final List<ClusterManager> clusterManagers = new CopyOnWriteArrayList<ClusterManager>();

    /**
     * Stored values that each setter records before asking for a redraw; their meaning is left to
     * the drawing code.
     */
    private int mapType = 1;
    private int labelMode = 1;
    private int displayMode = 0;
    private boolean trafficEnabled;
    private boolean loadOfflineData;
    private boolean zOrderOnTop;
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;
    private boolean rotate2DEnabled = true;
    /**
     * Three slots, each null until set through setViewBitmap and setViewPosition.
     */
    private final Bitmap[][] viewBitmaps = new Bitmap[3][];
    private final Point[] viewPositions = new Point[3];

    /**
     * The source is activated with locationListener only while myLocationEnabled is true;
     * myLocation is dropped when the layer is disabled.
     */
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = 1;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;

    /**
     * infoWindowView may be null while infoWindowMarker is set, when no adapter produced a view;
     * then there is no window box to tap.
     */
    private Marker infoWindowMarker;
    private View infoWindowView;
    private Marker draggingMarker;
    /**
     * Becomes true once, at the first non-zero size, and is never reset, so the loaded listener
     * fires at most once per set.
     */
    private boolean loaded;

    private MapController.OnCameraChangeListener cameraChangeListener;
    /**
     * Used by setCamera to bring camera reports onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapController.OnMapLevelChangeListener mapLevelChangeListener;
    private MapController.OnMapClickListener mapClickListener;
    private MapController.OnMapLongClickListener mapLongClickListener;
    private MapController.OnMapTouchListener mapTouchListener;
    private MapController.OnMapLoadedListener mapLoadedListener;
    private MapController.OnMarkerClickListener markerClickListener;
    private MapController.OnMarkerDragListener markerDragListener;
    private MapController.OnInfoWindowClickListener infoWindowClickListener;
    private MapController.InfoWindowAdapter infoWindowAdapter;
    private MapController.OnPolylineClickListener polylineClickListener;
    private MapController.OnPOIClickListener poiClickListener;
    private MapController.OnMyLocationChangeListener myLocationChangeListener;

    /**
     * Both detectors are fed every event by onTouchEvent; taps, long presses and scrolls come from
     * the first and pinches from the second.
     */
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /** Angle in degrees of the line from the first to the second finger at the last event, NaN without two. */
    private float twistAngle = Float.NaN;

    /**
     * A single listener instance, so the same object is passed to every activate call on any
     * source.
     */
    private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            setMyLocation(location);
        }
    };

    /**
     * Builds the projection from the default camera at once, with a 0 by 0 viewport until
     * onSizeChanged reports the real size.
     */
    public MapDelegateImp(Context context, View view) {
        this.context = context;
        this.view = view;
        this.uiSettings = new TileOverlayBinder(this);
        this.overlayManager = new OverlayManager(context, this);
        // Each callback forwards truncated integer pixel coordinates to onTap, onLongTouch or
        // onDrag.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongTouch((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last callback, the old position
                // minus the new, which onDrag turns into a pan.
                onDrag((int) e2.getX(), (int) e2.getY(), dx, dy);
                return true;
            }
        });
        // Returning true from onScale makes the next scale factor relative to this event, so the
        // zoom steps add up over a pinch.
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomGestures) {
                    // Converts the pinch factor to zoom levels with log2: a factor of 2 adds 1,
                    // 0.5 subtracts 1, and 1.0 leaves the zoom unchanged before clamping.
                    setCamera(camera.target, camera.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)),
                            camera.tilt, camera.bearing);
                }
                return true;
            }
        });
        updateProjection();
    }

    // ---------------------------------------------------------------- view

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The view's pixel width as a double, not a geographic width.
     */
    @Override
    public double getMapWidth() {
        return width;
    }

    /** Called by the view when its size changes; the first size means the map is loaded. */
    public void onSizeChanged(int w, int h) {
        this.width = w;
        this.height = h;
        updateProjection();
        // Only the first positive size counts; a later resize, or a 0 by 0 size, never calls the
        // listener again.
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    /** Folder of the map's cached data. */
    public java.io.File getCacheDir() {
        // A "mapcache" folder under the app's cache directory; this method only builds the File
        // and does not create the folder.
        return new java.io.File(context.getCacheDir(), "mapcache");
    }

    @Override
    public void requestRender(boolean now) {
        // The now flag is ignored; postInvalidate can be called from any thread and schedules a
        // redraw on the view's thread.
        view.postInvalidate();
    }

    // ---------------------------------------------------------------- camera

    @Override
    public CameraPosition getCameraPosition(boolean real) {
        // Ignores the real flag: there is no animation, so the current camera is also the final
        // one.
        return camera;
    }

    @Override
    public float getZoomLevel() {
        return camera.zoom;
    }

    @Override
    public float getMaxZoomLevel() {
        return maxZoom;
    }

    @Override
    public float getMinZoomLevel() {
        return minZoom;
    }

    public void setMinZoomLevel(float zoom) {
        // Clamps into [MIN_ZOOM, maxZoom]: 25 becomes 20 and 1 becomes 3.
        minZoom = Math.max(MIN_ZOOM, Math.min(zoom, maxZoom));
        // Re-applies the camera so a current zoom below the new minimum is pulled up to it at
        // once.
        setCamera(camera.target, camera.zoom, camera.tilt, camera.bearing);
    }

    @Override
    public MapProjection getProjection() {
        return projection;
    }

    /** Screen pixel of the camera target; by default the view's center. */
    public void setPointToCenter(int x, int y) {
        // A negative value falls back to the view's center on that axis when updateProjection
        // runs.
        centerPixelX = x;
        centerPixelY = y;
        updateProjection();
        requestRender(false);
    }

    @Override
    public void setCameraOffset(int x, int y) {
        setPointToCenter(x, y);
    }

    /** Meters one pixel spans at the camera target. */
    public float getScalePerPixel() {
        // The equator's length in meters, scaled by the cosine of the latitude and divided by a
        // 256-pixel world at zoom 0 that doubles per level: at latitude 0 and zoom 10 this is
        // about 40075017 / 262144, or 152.9 m per pixel.
        double equator = 2 * Math.PI * 6378137.0;
        return (float) (equator * Math.cos(Math.toRadians(camera.target.latitude)) / (256 * Math.pow(2, camera.zoom)));
    }

    @Override
    public void moveCamera(CameraUpdateFactoryDelegate update) {
        // Starts from the current camera, and each case changes only its own values; setCamera
        // then clamps zoom and tilt, so zoomIn at the maximum zoom stays there.
        LatLng target = camera.target;
        float zoom = camera.zoom;
        float tilt = camera.tilt;
        float bearing = camera.bearing;
        switch (update.type) {
            case zoomIn:
                zoom += 1;
                break;
            case zoomOut:
                zoom -= 1;
                break;
            case zoomTo:
                zoom = update.zoom;
                break;
            case zoomBy:
                zoom += update.amount;
                break;
            case changeCenter:
                target = update.target;
                break;
            case changeBearing:
                bearing = update.bearing;
                break;
            // Sets the bearing and also moves the target to the given geo point, converted to
            // longitude in x and latitude in y.
            case changeBearingGeoCenter:
                bearing = update.bearing;
                DPoint lonLat = new DPoint();
                MapProjection.geo2LonLat(update.geoPoint.x, update.geoPoint.y, lonLat);
                target = new LatLng(lonLat.y, lonLat.x);
                break;
            case changeTilt:
                tilt = update.tilt;
                break;
            case newCameraPosition:
                CameraPosition position = update.cameraPosition;
                // A position without a target keeps the current target, but its zoom, tilt and
                // bearing always replace the current ones.
                target = position.target != null ? position.target : target;
                zoom = position.zoom;
                tilt = position.tilt;
                bearing = position.bearing;
                break;
            case newLatLngBounds:
                // Centers on the midpoint of the two corners in geo coordinates, then picks the
                // zoom at which the larger of the two spans fits inside the view less padding on
                // every side.
                LatLngBounds bounds = update.bounds;
                IPoint sw = new IPoint();
                IPoint ne = new IPoint();
                MapProjection.lonlat2Geo(bounds.southwest.longitude, bounds.southwest.latitude, sw);
                MapProjection.lonlat2Geo(bounds.northeast.longitude, bounds.northeast.latitude, ne);
                DPoint center = new DPoint();
                MapProjection.geo2LonLat((sw.x + ne.x) / 2, (sw.y + ne.y) / 2, center);
                target = new LatLng(center.y, center.x);
                int w = width - 2 * update.padding;
                int h = height - 2 * update.padding;
                double geoWidth = Math.max(1, ne.x - sw.x);
                // The height is sw.y minus ne.y, so geo y grows toward the south here; the floor
                // of 1 keeps a single-point bounds from giving a zero span and a log of zero.
                double geoHeight = Math.max(1, sw.y - ne.y);
                // With no room left (a view not yet measured, or padding at least half the width
                // or height), only the target changes and the zoom stays as it was.
                if (w > 0 && h > 0) {
                    double geoPerPixel = Math.max(geoWidth / w, geoHeight / h);
                    // Assumes one geo unit per pixel at zoom 20: 1024 geo units per pixel gives
                    // zoom 10; a single-point bounds in a 1000-pixel view gives about 30, which
                    // setCamera clamps to maxZoom.
                    zoom = (float) (20 - Math.log(geoPerPixel) / Math.log(2));
                }
                break;
        }
        setCamera(target, zoom, tilt, bearing);
    }

    /** Moves the camera at once and then reports the animation finished. */
    public void animateCamera(CameraUpdateFactoryDelegate update, MapController.CancelableCallback callback) {
        // No animation runs; onFinish is called synchronously on the caller's thread, and the
        // callback is never cancelled.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void setCamera(LatLng target, float zoom, float tilt, float bearing) {
        // Zoom goes into [minZoom, maxZoom] and tilt into [0, 45]; the target is taken as given.
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        tilt = Math.max(0f, Math.min(MAX_TILT, tilt));
        // Brings any bearing into [0, 360): -30 becomes 330 and 725 becomes 5.
        bearing = ((bearing % 360f) + 360f) % 360f;
        // Kept to tell the level listener only when the clamped zoom actually differs.
        float oldZoom = camera.zoom;
        camera = new CameraPosition(target, zoom, tilt, bearing);
        updateProjection();
        requestRender(false);
        // Captured so that a report posted to the main thread carries this call's camera even if
        // another change comes first.
        final CameraPosition position = camera;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        };
        // The listener hears of camera changes on the main thread, also when another thread (the
        // navigation's car animation) moves the camera.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            mainHandler.post(report);
        }
        // Unlike the camera listener, the level listener, the cluster refresh and the overlay
        // manager run on the calling thread.
        if (zoom != oldZoom && mapLevelChangeListener != null) {
            mapLevelChangeListener.onMapLevelChanged(zoom);
        }
        for (ClusterManager clusterManager : clusterManagers) {
            clusterManager.refreshClusters();
        }
        overlayManager.onCameraChanged();
    }

    private void updateProjection() {
        IPoint geo = new IPoint();
        // Converts the target to geo coordinates for the projection; the viewport uses the
        // explicit target pixel when it is set, else the view's center.
        MapProjection.lonlat2Geo(camera.target.longitude, camera.target.latitude, geo);
        projection.setCamera(geo.x, geo.y, camera.zoom, camera.bearing);
        projection.setViewport(width, height, centerPixelX >= 0 ? centerPixelX : width / 2,
                centerPixelY >= 0 ? centerPixelY : height / 2);
    }

    // ---------------------------------------------------------------- overlays

    @Override
    public Marker addMarker(MarkerOptions options) {
        // The marker is given this delegate and goes to the end of the list, so the newest marker
        // draws on top and wins hit tests.
        Marker marker = new Marker(this, options);
        markers.add(marker);
        requestRender(false);
        return marker;
    }

    @Override
    public void removeMarker(Marker marker) {
        markers.remove(marker);
        // Hides the info window only if it belongs to this marker.
        hideInfoWindow(marker);
        requestRender(false);
    }

    @Override
    public void setMarkerToTop(Marker marker) {
        // Only a marker already in the list is moved to the end, so an unknown marker is not
        // added.
        if (markers.remove(marker)) {
            markers.add(marker);
            requestRender(false);
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        // The polyline is given the list it lives in as well as this delegate.
        Polyline polyline = new Polyline(this, polylines, options);
        polylines.add(polyline);
        requestRender(false);
        return polyline;
    }

    public NavigateArrow addNavigateArrow(NavigateArrowOptions options) {
        NavigateArrow arrow = new NavigateArrow(this, arrows, options);
        arrows.add(arrow);
        requestRender(false);
        return arrow;
    }

    /** Clusters the options' items over the visible region, again after each camera change. */
    public ClusterManager addClusterManager(ClusterOptions options) {
        ClusterManager clusterManager = new ClusterManager(options, this);
        clusterManagers.add(clusterManager);
        // Builds the clusters and refreshes them at once, so they show before the next camera
        // change.
        clusterManager.buildClusters();
        clusterManager.refreshClusters();
        return clusterManager;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        // The overlay manager keeps the overlay; the returned GroundOverlay wraps what it returns.
        return new GroundOverlay(overlayManager.addGroundOverlay(options));
    }

    public TileOverlayDelegate addTileOverlay(TileOverlayOptions options) {
        return overlayManager.addTileOverlay(options);
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    /** Markers in drawing order, the top one last. */
    public List<Marker> getMarkers() {
        // Returns the live list itself, so callers see later changes and any change they make
        // shows on the map.
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public List<NavigateArrow> getNavigateArrows() {
        return arrows;
    }

    /**
     * Removes every marker, polyline, arrow and overlay; the location dot goes too unless it is
     * kept.
     */
    public void clear(boolean keepMyLocation) {
        // Copy-on-write iteration walks a snapshot, so a marker leaving the list during remove
        // does not disturb the loop.
        for (Marker marker : markers) {
            marker.remove();
        }
        // Pending cluster tasks are cancelled before their managers are dropped.
        for (ClusterManager clusterManager : clusterManagers) {
            clusterManager.cancelTasks();
        }
        clusterManagers.clear();
        polylines.clear();
        arrows.clear();
        overlayManager.clear();
        // Only the last fix is dropped; the source stays active, so a later fix brings the dot
        // back.
        if (!keepMyLocation) {
            myLocation = null;
        }
        requestRender(false);
    }

    @Override
    public void showInfoWindow(Marker marker) {
        View window = null;
        // getInfoWindow comes first and getInfoContents only when it returns null; without an
        // adapter the window stays null.
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window != null) {
            // Measured with no size limit so the view takes its natural size, then laid out at the
            // origin so getInfoWindowBox and the drawing code can use its measured size.
            window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        requestRender(false);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        // Does nothing for a marker whose window is not shown, so removing any marker is harmless.
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
            requestRender(false);
        }
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Screen position of a marker: its pixel position, or its projected position. */
    public IPoint getMarkerScreenPoint(Marker marker) {
        // A pixel position, when set, takes priority over the geographic position; with neither,
        // there is no box.
        if (marker.getPixelPosition() != null) {
            return marker.getPixelPosition();
        }
        return marker.getPosition() == null ? null : projection.toScreen(marker.getPosition());
    }

    /** Icon box of a marker on screen: left, top, right, bottom. */
    public int[] getMarkerBox(Marker marker) {
        IPoint p = getMarkerScreenPoint(marker);
        if (p == null) {
            return null;
        }
        int w = marker.getIcon() != null ? marker.getIcon().getWidth() : 0;
        int h = marker.getIcon() != null ? marker.getIcon().getHeight() : 0;
        // A missing or empty icon still gets a 24 by 24 box, so such a marker can be tapped.
        if (w == 0 || h == 0) {
            w = 24;
            h = 24;
        }
        // The anchor point of the icon sits on the screen point: a 40 by 60 icon anchored at (0.5,
        // 1) on (100, 200) gives the box [80, 140, 120, 200].
        int left = p.x - (int) (w * marker.getAnchorU());
        int top = p.y - (int) (h * marker.getAnchorV());
        return new int[] {left, top, left + w, top + h};
    }

    /** Box of the shown info window, centered above its marker's icon, or null. */
    public int[] getInfoWindowBox() {
        if (infoWindowMarker == null || infoWindowView == null) {
            return null;
        }
        int[] box = getMarkerBox(infoWindowMarker);
        if (box == null) {
            return null;
        }
        int w = infoWindowView.getMeasuredWidth();
        int h = infoWindowView.getMeasuredHeight();
        // Centers the window on the icon's horizontal middle with its bottom on the icon's top:
        // the box above with a 100 by 50 window gives [50, 90, 150, 140].
        int left = (box[0] + box[2]) / 2 - w / 2;
        return new int[] {left, box[1] - h, left + w, box[1]};
    }

    // ---------------------------------------------------------------- touch

    /** Touch events of the view: the touch listener sees each one, then the gestures (drag, tap, pinch, twist) run. */
    public boolean onTouchEvent(MotionEvent event) {
        // The touch listener only observes; it cannot stop the gestures, and every event is
        // consumed.
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        // Both detectors see every event even while a marker is dragged.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Resetting when a finger lifts keeps the next angle from being measured against a
        // different finger pair, which would jump the bearing.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP) {
            twistAngle = Float.NaN;
        } else {
            // The first event with two fingers only records the angle; later events turn the map
            // by the change since the last one.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            // Fingers turning clockwise turn the map clockwise: the bearing at the screen's top decreases.
            if (!Float.isNaN(twistAngle) && rotateGestures && rotate2DEnabled) {
                // A crossing of the atan2 seam still works: going from 179 to -179 is a change of
                // -358, and the bearing plus 358 normalizes to the bearing minus 2.
                setCamera(camera.target, camera.zoom, camera.tilt, camera.bearing - (angle - twistAngle));
            }
            twistAngle = angle;
        }
        // After a long press the gesture detector stops reporting scrolls, so drag moves of the
        // marker come from here, with no pan distance.
        if (action == MotionEvent.ACTION_MOVE && draggingMarker != null) {
            onDrag((int) event.getX(), (int) event.getY(), 0, 0);
        }
        // Up or cancel always ends a drag, so the drag end is reported once per drag.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && draggingMarker != null) {
            Marker marker = draggingMarker;
            draggingMarker = null;
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragEnd(marker);
            }
        }
        return true;
    }

    private static boolean inBox(int[] box, int x, int y) {
        // Edges count as inside, and a null box never matches.
        return box != null && x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    private Marker markerAt(int x, int y) {
        // Walks from the end so that the topmost marker wins where boxes overlap; hidden markers
        // are skipped.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && inBox(getMarkerBox(marker), x, y)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * A tap goes to the info window under it, else the top marker under it (which shows its info
     * window unless the listener consumes the click), else a polyline near it, else the map.
     */
    void onTap(int x, int y) {
        // A tap on the info window is consumed even without a listener, so it never reaches a
        // marker or the map below.
        if (inBox(getInfoWindowBox(), x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // A listener returning true consumes the click, and the info window is then not shown.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                showInfoWindow(marker);
            }
            return;
        }
        // Polylines are tested topmost first, and only when no marker was hit.
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = polylines.get(i);
            if (polyline.isVisible() && nearLine(polyline, x, y)) {
                if (polylineClickListener != null) {
                    polylineClickListener.onPolylineClick(polyline);
                }
                return;
            }
        }
        // A tap on empty map closes any open info window before the map click is reported.
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    private boolean nearLine(Polyline polyline, int x, int y) {
        // The tolerance is half the width, taken as screen pixels, plus the slop: an 8-pixel line
        // counts taps within 14 pixels of its path.
        double limit = polyline.getOptions().getWidth() / 2 + LINE_HIT_SLOP;
        IPoint previous = null;
        // Tests each pair of consecutive points as a segment, so a polyline with fewer than two
        // points can never be hit.
        for (LatLng point : polyline.getPoints()) {
            IPoint p = projection.toScreen(point);
            if (previous != null && segmentDistance(previous, p, x, y) <= limit) {
                return true;
            }
            previous = p;
        }
        return false;
    }

    private static double segmentDistance(IPoint a, IPoint b, int x, int y) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length2 = dx * dx + dy * dy;
        // t is where the tap projects onto the line through a and b, as a fraction of the segment;
        // a zero-length segment uses a itself.
        double t = length2 == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / length2;
        // Clamping to [0, 1] measures to the nearest end beyond the segment: from a (0, 0) to b
        // (10, 0), the tap (15, 3) gives t 1.5, clamped to 1, and a distance of about 5.83.
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
    }

    /** A long press starts dragging a draggable marker under it, else it is a long click. */
    void onLongTouch(int x, int y) {
        Marker marker = markerAt(x, y);
        // A marker that is not draggable does not stop the press; it falls through to the map long
        // click.
        if (marker != null && marker.isDraggable()) {
            draggingMarker = marker;
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
            return;
        }
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(projection.fromScreen(x, y));
        }
    }

    /** Moves the dragged marker to the finger, or pans the map by the finger's movement. */
    void onDrag(int x, int y, float dx, float dy) {
        // Puts the marker's position at the finger's geo point, and reports every move to the drag
        // listener.
        if (draggingMarker != null) {
            draggingMarker.setPosition(projection.fromScreen(x, y));
            if (markerDragListener != null) {
                markerDragListener.onMarkerDrag(draggingMarker);
            }
            return;
        }
        // With scrolling off, a one-finger move does nothing unless a marker is being dragged.
        if (!scrollGestures) {
            return;
        }
        IPoint anchor = new IPoint();
        // The new target is the geo point under this pixel shifted by the scroll distance; as dx
        // is the old x minus the new, the map follows the finger, and fractions of a pixel are cut
        // to zero.
        projection.map2Win(0, 0, anchor);
        setCamera(projection.fromScreen(anchor.x + (int) dx, anchor.y + (int) dy), camera.zoom, camera.tilt,
                camera.bearing);
    }

    // ---------------------------------------------------------------- my location

    public void setLocationSource(LocationSource source) {
        // The old source is deactivated only if it was activated, that is, while the layer is on.
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        // A new source starts delivering at once only when the layer is already enabled; otherwise
        // setMyLocationEnabled activates it later.
        if (locationSource != null && myLocationEnabled) {
            locationSource.activate(locationListener);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The early return keeps activate and deactivate paired, as a repeated enable would
        // register the listener twice.
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(locationListener);
            } else {
                locationSource.deactivate();
            }
        }
        // Disabling drops the last fix so no stale dot is drawn.
        if (!enabled) {
            myLocation = null;
        }
        requestRender(false);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** 1 shows the location, 2 also keeps it in the center, 3 also turns the map to its bearing. */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        requestRender(false);
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    private void setMyLocation(Location location) {
        // Fixes arriving while the layer is off, or null fixes, are ignored, so late callbacks
        // after disabling change nothing.
        if (!myLocationEnabled || location == null) {
            return;
        }
        myLocation = location;
        // The listener hears of the fix before the camera follows it.
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // Type 2 recenters on each fix and type 3 also takes the fix's bearing; any other value
        // only redraws, and the camera moves on the thread the source delivers on.
        if (myLocationType == 2) {
            setCamera(position, camera.zoom, camera.tilt, camera.bearing);
        } else if (myLocationType == 3) {
            setCamera(position, camera.zoom, camera.tilt, location.getBearing());
        } else {
            requestRender(false);
        }
    }

    // ---------------------------------------------------------------- settings

    @Override
    public UiSettingsDelegate getUiSettings() {
        return uiSettings;
    }

    @Override
    public void setMapType(int mapType) {
        // Only stores the value and asks for a redraw; no camera or overlay state changes.
        this.mapType = mapType;
        requestRender(false);
    }

    public int getMapType() {
        return mapType;
    }

    @Override
    public void setLabelMode(int labelMode) {
        this.labelMode = labelMode;
        requestRender(false);
    }

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        requestRender(false);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        requestRender(false);
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Stored without a redraw; nothing here reads it back besides the getter.
     */
    public void setLoadOfflineData(boolean load) {
        loadOfflineData = load;
    }

    public boolean isLoadOfflineData() {
        return loadOfflineData;
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    @Override
    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    /** Whether a two-finger twist may turn the map, with the rotate gestures on; the settings' rotation lock turns it off. */
    public void set2DMapRotateEnable(boolean enabled) {
        rotate2DEnabled = enabled;
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        zOrderOnTop = onTop;
    }

    @Override
    public void setFirstViewBitmap(Bitmap bitmap) {
        // Wraps the single bitmap in an array for slot 0, as the second setter does for slot 1.
        setViewBitmap(0, new Bitmap[] {bitmap});
    }

    @Override
    public void setSecondViewBitmap(Bitmap bitmap) {
        setViewBitmap(1, new Bitmap[] {bitmap});
    }

    @Override
    public void setViewBitmaps(Bitmap[] bitmaps) {
        setViewBitmap(2, bitmaps);
    }

    /** Slot 0 is the logo, 1 the compass, 2 the zoom controls. */
    public void setViewBitmap(int index, Bitmap[] bitmaps) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException; the array is stored as
        // given, not copied.
        viewBitmaps[index] = bitmaps;
        requestRender(false);
    }

    public Bitmap[] getViewBitmap(int index) {
        return viewBitmaps[index];
    }

    /** Puts the view bitmap of a slot at the pixel position. */
    public void setViewPosition(int index, int x, int y) {
        // Positions are screen pixels; a slot with no position set returns null.
        viewPositions[index] = new Point(x, y);
        requestRender(false);
    }

    public Point getViewPosition(int index) {
        return viewPositions[index];
    }

    // ---------------------------------------------------------------- listeners

    public void setOnCameraChangeListener(MapController.OnCameraChangeListener listener) {
        // Each setter replaces the previous listener, and null detaches it.
        cameraChangeListener = listener;
    }

    public void setOnMapLevelChangeListener(MapController.OnMapLevelChangeListener listener) {
        mapLevelChangeListener = listener;
    }

    public void setOnMapClickListener(MapController.OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(MapController.OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapTouchListener(MapController.OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /** A listener set after the map has its size is told at once. */
    public void setOnMapLoadedListener(MapController.OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        // Catches the case where the size arrived first; otherwise onSizeChanged makes the call
        // later.
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(MapController.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(MapController.OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(MapController.OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(MapController.InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnPolylineClickListener(MapController.OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    /** The plain map shows no POIs of its own, so this listener is only kept. */
    public void setOnPOIClickListener(MapController.OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMyLocationChangeListener(MapController.OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onResume() {
        // Resumes the overlay manager and redraws the restored state.
        overlayManager.resume();
        requestRender(false);
    }

    @Override
    public void onPause() {
        overlayManager.pause();
    }

    @Override
    public void destroyMap() {
        // Disabling first deactivates the source while it is still referenced; clear(false) then
        // drops every overlay and the location.
        setMyLocationEnabled(false);
        clear(false);
    }

    @Override
    public void releaseMap() {
        // Drops the references only; the source is not deactivated here, so destroyMap has to come
        // first for an enabled location layer.
        locationSource = null;
        cameraChangeListener = null;
        mapLevelChangeListener = null;
        mapClickListener = null;
        mapLongClickListener = null;
        mapTouchListener = null;
        mapLoadedListener = null;
        markerClickListener = null;
        markerDragListener = null;
        infoWindowClickListener = null;
        infoWindowAdapter = null;
        polylineClickListener = null;
        poiClickListener = null;
        myLocationChangeListener = null;
    }
}
