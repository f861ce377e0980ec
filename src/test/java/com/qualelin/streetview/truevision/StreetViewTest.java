/*
 * Robolectric tests of the street view and its DMI picture view, with network calls answered by a
 * local server started once per class. setUp places a StreetView in an activity and reads its GL
 * surface, station fetcher and renderer by reflection. It gives the renderer a 480x800 viewport,
 * waits for the view's isAuth flag to read false, then registers a listener that appends every
 * station result or error to the shared results list. Tests drive the fetcher or query protocol
 * directly, then poll with await. assertArrows and assertPicture are the waiting checks for the
 * panorama engine and the DMI pager.
 */
package com.qualelin.streetview.truevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixravik.map.UserTap;
import com.nordafen.streetview.opengl.engine.GLStreeSufaceView;
import com.nordafen.streetview.opengl.module.ArrowOverlay;
import com.nordafen.streetview.opengl.overlay.OverlayManager;
import com.qualelin.streetview.dmi.BitmapCache;
import com.qualelin.streetview.dmi.DMImgView;
import com.qualelin.streetview.listener.StationInfoListener;
import com.qualelin.streetview.listener.WalkToAnotherStationListener;
import com.qualelin.streetview.moudle.StationInfo;
import com.qualelin.streetview.station.StationQueryFetcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The street view as StreetView joins it. Its licence request is refused, so the view's own calls
 * do nothing; the panorama is then driven behind that check, through the fetcher the view built,
 * with the test in the place of the GL thread's surface callbacks (Robolectric has no GL surface).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreetViewTest {

    private StreetView view;
    private GLStreeSufaceView surface;
    private StationQueryFetcher fetcher;
    /**
     * Each entry is an Object array: {type, stations} for a station result and {type, message,
     * code} for an error, so tests read index 0 as the request type and index 1 as the list.
     */
    private final List<Object[]> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StreetView(activity);
        activity.setContentView(view);
        // These fields are read by their private names, so renaming them in StreetView or its
        // surface makes setUp throw before any test runs.
        surface = ReflectionHelpers.getField(view, "glStreeSufaceView");
        fetcher = ReflectionHelpers.getField(view, "mFetchStationManager");
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "renderer");
        // Called directly with a null GL object so the engine gets a 480x800 viewport; the tap
        // coordinates in the walk test are worked out from this size.
        renderer.onSurfaceChanged(null, 480, 800);
        // Blocks for up to 10 seconds until the view's licence check has written false into
        // isAuth, so every test starts from the same settled state.
        await(() -> !(Boolean) ReflectionHelpers.getField(view, "isAuth"));
        // Drains anything the licence check posted to the main thread before the listener is
        // registered, so no stale callback lands in results.
        shadowOf(Looper.getMainLooper()).idle();
        view.setStationInfoListener(new StationInfoListener() {
            @Override
            public void getStationInfo(int type, List<StationInfo> stations) {
                results.add(new Object[]{type, stations});
            }

            @Override
            public void error(int type, String message, int code) {
                results.add(new Object[]{type, message, code});
            }
        });
    }

    @Test
    public void refusedLicenceLeavesTheViewIdle() throws Exception {
        // The sleep gives any background request time to finish, and idling then delivers whatever
        // it posted; an empty results list and no current station show the call did nothing.
        view.loadStreetViewByPosition(116.3975, 39.9087);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertNull(surface.getCurrentStation());
    }

    @Test
    public void nearestStationToAPoint() throws Exception {
        // the licence refusal leaves the query protocol's station lookups working
        view.getStreetQueryProtocol().getStreetViewByPosition(116.39752, 39.90873);
        // The first callback carries type 0 for a position query, and its list is nearest first,
        // so element 0 is the station closest to the point.
        await(() -> results.size() == 1);
        List<StationInfo> near = (List<StationInfo>) results.get(0)[1];
        assertEquals(0, results.get(0)[0]);
        assertEquals("010-0-S002", near.get(0).getStationId());
        assertNull(surface.getCurrentStation());

        // A point away from every station still arrives through getStationInfo, as an empty list,
        // rather than through error.
        view.getStreetQueryProtocol().getStreetViewByPosition(116.50, 39.95);
        await(() -> results.size() == 2);
        assertTrue(((List<?>) results.get(1)[1]).isEmpty());
    }

    @Test
    public void panoramaByPositionAndById() throws Exception {
        // The fetcher is called below the view's licence check; assertArrows then waits until the
        // station is current and its arrow types, sorted, are exactly these.
        fetcher.fetchPanoramaByPoint(true, true, 116.3975, 39.9087);
        assertArrows("010-0-S002", 1, 2, 3);

        fetcher.fetchPanoramaByStationId(true, true, "010-0-S101");
        assertArrows("010-0-S101", 1, 3);
    }

    @Test
    public void finishedViewHandsNoLatePanoramaToItsListeners() throws Exception {
        // With isAuth true, the view's own path would deliver results, so an empty list after
        // finish shows that finish stops the late panorama.
        ReflectionHelpers.setField(view, "isAuth", true); // granted as only a test may
        fetcher.fetchPanoramaByPoint(true, true, 116.3975, 39.9087);
        view.finish(); // the page's back, while the panorama loads
        // Half a second for the in-flight load, then an idle to deliver anything it posted to the
        // main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void walkToTheNextStationThroughAnArrow() throws Exception {
        // Index 0 holds the latitude and index 1 the longitude, in the order walkToAnotherStation
        // receives them.
        final double[] walked = new double[2];
        view.setWalkToAnotherStationListener(new WalkToAnotherStationListener() {
            public void onLoadPanoramaBegin() {
            }

            public void onLoadPanoramaEnd() {
            }

            public void onLoadPanoramaError() {
            }

            public void walkToAnotherStation(double lat, double lon) {
                walked[0] = lat;
                walked[1] = lon;
            }
        });
        fetcher.fetchPanoramaByPoint(true, true, 116.3975, 39.9087);
        assertArrows("010-0-S002", 1, 2, 3);

        // The stand-in engine draws the front arrow (heading 0, camera yaw 0) on its ground ring at
        // (w / 2, 0.8 h - min(w, h) / 8).
        long t = SystemClock.uptimeMillis();
        // With w = 480 and h = 800 the arrow sits at (240, 0.8 * 800 - 480 / 8) = (240, 640 - 60)
        // = (240, 580). Down and up 50 ms apart make one tap at that point.
        surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 580, 0));
        surface.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 580, 0));
        // Advances the main looper's clock by 400 ms so tap handling that is posted with a delay
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertArrows("010-0-S003", 1, 2);
        // The listener gets the next station's position: longitude 116.3980, one step east of the
        // start at 116.3975, with the latitude unchanged.
        assertEquals(116.3980, walked[1], 1e-9);
        assertEquals(39.9087, walked[0], 1e-9);
    }

    @Test
    public void dmiViewShowsTheStationsPictureAndMovesToTheNext() throws Exception {
        Activity activity = (Activity) view.getContext();
        // The DMI view replaces the street view as the activity's content, reusing the activity
        // built in setUp.
        StreetDMIView dmi = new StreetDMIView(activity);
        activity.setContentView(dmi);
        dmi.loadDMIStreetViewByPosition(116.3975, 39.9087);
        // the pager opens at page 1073741823, camera 2 of the two (1073741823 % 2)
        assertPicture(dmi, "010-2-S002");

        // Taps the control widget's up button, read through two levels of private fields; the
        // pager then moves to the next station's camera.
        UserTap.tap(ReflectionHelpers.getField(ReflectionHelpers.getField(dmi, "dmiControlWidget"), "upButton"));
        assertPicture(dmi, "010-2-S003");
    }

    /** Waits until the page shown is this camera's; its picture is then on the screen, the spinner gone. */
    private void assertPicture(StreetDMIView dmi, String cameraId) throws Exception {
        // Polls until the page at the pager's current position is visible, shows this camera, and
        // its bitmap is in the shared BitmapCache.
        ViewPageAdapter pages = ReflectionHelpers.getField(dmi, "viewPageAdapter");
        await(() -> {
            DMImgView page = pages.viewsByPosition.get(ReflectionHelpers.<Integer>getField(dmi, "curPostition"));
            return page != null && page.isShown() && cameraId.equals(page.getStationId())
                    && BitmapCache.getInstance().get(cameraId) != null;
        });
        View root = dmi.getRootView();
        // Draws the whole window into an ARGB bitmap and compares one pixel with the cached
        // picture at the same point, which shows the picture itself is on the screen there.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        assertEquals(BitmapCache.getInstance().get(cameraId).getPixel(240, 400), screen.getPixel(240, 400));
        assertFalse(((View) ReflectionHelpers.getField(dmi, "progressRelative")).isShown());
    }

    /** Waits until the station is current and its arrows are in the engine, with these types. */
    private void assertArrows(String stationId, Integer... types) throws Exception {
        // The engine id is the key under which OverlayManager keeps this surface's arrows.
        long engine = surface.getEngineId();
        await(() -> {
            List<ArrowOverlay> arrows = OverlayManager.getInstance().getOverlays(engine);
            // The check is not ready while the station is missing or different, or while the arrow
            // count differs from the number of expected types.
            if (surface.getCurrentStation() == null || !stationId.equals(surface.getCurrentStation().getStationId())
                    || arrows == null || arrows.size() != types.length) {
                return false;
            }
            for (ArrowOverlay a : arrows) {
                // An arrow whose id is not yet positive keeps the wait going, so types are read
                // only once every arrow has an id.
                if (a.getId() <= 0) {
                    return false;
                }
            }
            return true;
        });
        List<Integer> found = new ArrayList<>();
        for (ArrowOverlay a : OverlayManager.getInstance().getOverlays(engine)) {
            found.add(a.getType());
        }
        // Natural order, so the engine's arrow order does not matter; callers must therefore pass
        // the expected types in ascending order.
        found.sort(null);
        assertEquals(java.util.Arrays.asList(types), found);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Each round checks the condition, then idles the main looper and sleeps 20 ms, failing
        // with "timed out" once 10 seconds have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
