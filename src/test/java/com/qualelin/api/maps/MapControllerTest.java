/*
 * Drives the controller of an 800 by 600 map view and checks camera moves, zoom and bearing
 * limits, screen projection, marker clicks and info windows, clustering, heatmap tile overlays and
 * ground overlays. setUp measures and lays out the view so projection has a fixed size, then keeps
 * the map and the delegate behind the view's first child for checks of internal state. Taps go to
 * that child as a down and up pair.
 */
package com.qualelin.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.maps.model.CameraPosition;
import com.qualelin.api.maps.model.ClusterManager;
import com.qualelin.api.maps.model.ClusterOptions;
import com.qualelin.api.maps.model.GroundOverlay;
import com.qualelin.api.maps.model.GroundOverlayOptions;
import com.qualelin.api.maps.model.HeatmapTileProvider;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.QuadTreeNodeData;
import com.qualelin.api.maps.model.Tile;
import com.qualelin.api.maps.model.TileOverlayOptions;
import com.qualelin.api.maps.model.TileProvider;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.DPoint;
import com.qualelin.mapcore.MapProjection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class MapControllerTest {
    private MapView mapView;
    private MapController map;
    private MapDelegateImp core;

    @Before
    public void setUp() throws Exception {
        mapView = new MapView(RuntimeEnvironment.getApplication(), null);
        // Exact measure and layout give the view its size; projection tests rely on the centre
        // being pixel 400,300.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 800, 600);
        map = mapView.getMap();
        // The first child's delegate exposes markers, the info window marker and the overlay
        // manager to the assertions.
        core = (MapDelegateImp) ((com.qualelin.api.mapcore.MapGLSurfaceView) mapView.getChildAt(0)).getMapDelegate();
    }

    private void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        View view = mapView.getChildAt(0);
        // Down and up share one position and are 50 ms apart, a short press the marker test treats
        // as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void cameraMovesWithinZoomLimitsAndTellsListeners() {
        final List<CameraPosition> seen = new ArrayList<CameraPosition>();
        final float[] level = new float[1];
        map.setOnCameraChangeListener(new MapController.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
            }

            public void onCameraChangeFinish(CameraPosition position) {
                seen.add(position);
            }
        });
        map.setOnMapLevelChangeListener(zoom -> level[0] = zoom);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30, 120), 12));
        map.animateCamera(CameraUpdateFactory.zoomIn());
        // Zooming in from 12 must already read 13 here, so the animated update has finished when
        // the next line runs.
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        assertEquals(13f, level[0], 0f);
        assertEquals(new LatLng(30, 120), seen.get(seen.size() - 1).target);
        // 25 lies above the maximum, so the zoom is clamped to getMaxZoomLevel.
        map.moveCamera(CameraUpdateFactory.zoomTo(25));
        assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0f);
        map.setMinZoomLevel(5);
        // After setMinZoomLevel(5), a request for zoom 1 is raised to 5.
        map.moveCamera(CameraUpdateFactory.zoomTo(1));
        assertEquals(5f, map.getCameraPosition().zoom, 0f);
        map.moveCamera(CameraUpdateFactory.changeBearing(370));
        // A bearing of 370 wraps to 10 degrees.
        assertEquals(10f, map.getCameraPosition().bearing, 1e-4);

        LatLng sw = new LatLng(31, 121);
        LatLng ne = new LatLng(31.5, 121.8);
        // Bearing is reset first so the bounds are fitted to an unrotated view.
        map.moveCamera(CameraUpdateFactory.changeBearing(0));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw, ne), 50));
        Point a = map.getProjection().toScreenLocation(sw);
        Point b = map.getProjection().toScreenLocation(ne);
        // With 50 px padding the usable area runs from 50 to 750 by 50 to 550; each corner must
        // fall inside it, allowing one pixel of rounding.
        assertTrue(a.x >= 49 && b.x <= 751 && b.y >= 49 && a.y <= 551);
        // The fit fills at least one dimension: about 698 px wide or about 498 px tall.
        assertTrue(b.x - a.x >= 698 || a.y - b.y >= 498);
    }

    @Test
    public void projectionRoundTripsThroughTheScreen() {
        // Target, then zoom 15, tilt 0 and bearing 30.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(39.9, 116.4), 15, 0, 30)));
        Point center = map.getProjection().toScreenLocation(new LatLng(39.9, 116.4));
        assertEquals(new Point(400, 300), center);
        LatLng p = new LatLng(39.905, 116.41);
        LatLng back = map.getProjection().fromScreenLocation(map.getProjection().toScreenLocation(p));
        // Screen positions are whole pixels, so the round trip may drift by up to 5e-5 degrees.
        assertEquals(p.latitude, back.latitude, 5e-5);
        assertEquals(p.longitude, back.longitude, 5e-5);
        // turned by 30 degrees, a point due north of the center lies up and to the left
        Point north = map.getProjection().toScreenLocation(new LatLng(39.91, 116.4));
        assertTrue(north.x < 400 && north.y < 300);
    }

    @Test
    public void markersAddHideRemoveAndClicksReachListeners() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30, 120), 14));
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(30, 120)).title("a"));
        final List<Object> clicks = new ArrayList<Object>();
        map.setOnMarkerClickListener(m -> {
            clicks.add(m);
            return false; // not consumed: the marker shows its info window
        });
        map.setOnMapClickListener(latLng -> clicks.add(latLng));

        // Ten pixels above the centre, where the marker at the camera target is expected to catch
        // the tap.
        tap(400, 290);
        assertSame(marker, clicks.get(0));
        assertSame(marker, core.getInfoWindowMarker());

        marker.setVisible(false);
        // Hiding the marker also drops its info window, and the next tap at the same spot becomes
        // a map click.
        assertNull(core.getInfoWindowMarker());
        tap(400, 290);
        LatLng at = (LatLng) clicks.get(1);
        assertEquals(30, at.latitude, 1e-3);

        marker.remove();
        assertFalse(core.getMarkers().contains(marker));
        // Removing the marker triggers no further click.
        assertEquals(2, clicks.size());
    }

    @Test
    public void clusteringGroupsNearPointsOfOneCell() throws Exception {
        // at zoom 10 a cluster cell is 128 px, i.e. 131072 geo units; put three points at one
        // cell's middle and one point two cells east
        int cell = 128 << 10;
        DPoint mid = new DPoint();
        DPoint far = new DPoint();
        // Adding half a cell puts each point at a cell's middle; columns 1000 and 1002 share row
        // 400, so far lies two cells east of mid.
        MapProjection.geo2LonLat(1000 * cell + cell / 2, 400 * cell + cell / 2, mid);
        MapProjection.geo2LonLat(1002 * cell + cell / 2, 400 * cell + cell / 2, far);
        List<QuadTreeNodeData> items = new ArrayList<QuadTreeNodeData>();
        // The three points differ by only 1e-4 degrees, close enough to share mid's cell and merge
        // into one cluster.
        for (double d : new double[] {-1e-4, 0, 1e-4}) {
            items.add(new QuadTreeNodeData(new MarkerOptions().position(new LatLng(mid.y + d, mid.x + d))));
        }
        LatLng farPoint = new LatLng(far.y, far.x);
        items.add(new QuadTreeNodeData(new MarkerOptions().position(farPoint)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mid.y, mid.x), 10));

        ClusterManager clusters = map.addClusterManager(new ClusterOptions(items));
        // Waiting on an empty task submitted to the cluster executor gives queued clustering work
        // time to run before markers are counted.
        clusters.executor.submit(() -> { }).get();

        // One marker for the three-point cluster and one for the far point.
        assertEquals(2, core.getMarkers().size());
        List<LatLng> shown = Arrays.asList(core.getMarkers().get(0).getPosition(), core.getMarkers().get(1).getPosition());
        assertTrue(shown.contains(farPoint));
        LatLng group = shown.get(0).equals(farPoint) ? shown.get(1) : shown.get(0);
        // The cluster sits at mid's latitude within 1e-6, as the offsets -1e-4, 0 and +1e-4
        // average to zero.
        assertEquals(mid.y, group.latitude, 1e-6);

        // added later: a point two cells west, outside the tree built so far, then one inside it
        DPoint west = new DPoint();
        MapProjection.geo2LonLat(998 * cell + cell / 2, 400 * cell + cell / 2, west);
        LatLng westPoint = new LatLng(west.y, west.x);
        // The west point opens a new cell while the point at mid joins the existing cluster, so
        // the marker count goes from 2 to 3.
        clusters.addItems(Arrays.asList(new QuadTreeNodeData(new MarkerOptions().position(westPoint)),
                new QuadTreeNodeData(new MarkerOptions().position(new LatLng(mid.y, mid.x)))));
        clusters.executor.submit(() -> { }).get();

        assertEquals(3, core.getMarkers().size());
        List<LatLng> all = new ArrayList<LatLng>();
        for (int i = 0; i < 3; i++) {
            all.add(core.getMarkers().get(i).getPosition());
        }
        assertTrue(all.contains(westPoint));
    }

    @Test
    public void tileOverlayLoadsTheViewsTilesFromAHeatmap() throws Exception {
        LatLng point = new LatLng(30, 120);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 12));
        final HeatmapTileProvider heatmap = new HeatmapTileProvider.Builder().data(Arrays.asList(point)).build();
        final Map<String, Boolean> served = new ConcurrentHashMap<String, Boolean>();
        map.addTileOverlay(new TileOverlayOptions().diskCacheEnabled(false).tileProvider(new TileProvider() {
            public Tile getTile(int x, int y, int zoom) {
                Tile tile = heatmap.getTile(x, y, zoom);
                served.put(x + "/" + y + "/" + zoom, tile != null);
                return tile;
            }

            public int getTileWidth() {
                return 256;
            }

            public int getTileHeight() {
                return 256;
            }
        }));
        IPoint geo = new IPoint();
        MapProjection.lonlat2Geo(point.longitude, point.latitude, geo);
        // At zoom 12 one pixel is 2^8 geo units and a 256-pixel tile 2^16, so two 8-bit shifts
        // give the index of the tile holding the point.
        String center = (geo.x >> 8 >> 8) + "/" + (geo.y >> 8 >> 8) + "/12";
        // Runs the main looper and sleeps 20 ms per round, up to 200 rounds, until the centre tile
        // and at least three others have been requested.
        for (int i = 0; i < 200 && !(served.containsKey(center) && served.size() >= 4); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the 800x600 view at zoom 12 needs several tiles; only the one holding the point is drawn
        assertTrue(served.size() >= 4);
        assertEquals(Boolean.TRUE, served.get(center));
        // Exactly one requested tile came back non-null: the one holding the single heatmap point.
        assertEquals(1, served.values().stream().filter(b -> b).count());
    }

    @Test
    public void groundOverlayKeepsItsBoundsAndIsRemoved() {
        LatLngBounds bounds = new LatLngBounds(new LatLng(30, 120), new LatLng(30.01, 120.02));
        GroundOverlay overlay = map.addGroundOverlay(new GroundOverlayOptions().positionFromBounds(bounds));
        assertEquals(30.01, overlay.getBounds().northeast.latitude, 1e-9);
        assertEquals(120.0, overlay.getBounds().southwest.longitude, 1e-9);
        List<GroundOverlay> shown = new ArrayList<GroundOverlay>(Arrays.asList(overlay));
        // A new GroundOverlay wrapping the delegate's first overlay must equal the handle
        // addGroundOverlay returned, so List.remove finds it by equality, not identity.
        assertTrue(shown.remove(new GroundOverlay(core.getOverlayManager().getGroundOverlays().get(0))));
        overlay.remove();
        // After removal the overlay manager holds no ground overlays.
        assertTrue(core.getOverlayManager().getGroundOverlays().isEmpty());
    }
}
