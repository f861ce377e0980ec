/*
 * Tests the footprint end to end against LocalServer, moving through MapFragmentActivity's page
 * stack with taps. The first test binds a hand-built LBSTraceService, logs in to switch recording
 * on, and feeds GPS fixes. It then reads the history back as numbered map markers and as list
 * rows, and opens the guide page. The other two upload a day of points straight to the server: one
 * checks that places from reverse geocoding land on their own rows while the list pages in, and
 * one checks that a day switched during a held answer shows only that day's points.
 */
package com.ixravik.settings.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase;
import com.ixravik.settings.login.AccountJobsTest;
import com.ixravik.settings.login.LoginGuideActivity;
import com.nordafen.library.container.NodeFragment;
import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.core.TraceLooperThread;
import com.qualelin.trace.core.TraceState;
import com.qualelin.trace.listener.OnTrackListener;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.track.TrackResult;
import com.qualelin.trace.service.LBSTraceService;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LoginPrefs;
import unnamed.TraceManager;
import unnamed.TrackDayManager;

/** The footprint: switched on behind the login from the map, recorded, then read back as a list and on the map. */
@RunWith(RobolectricTestRunner.class)
public class FootprintJobsTest {

    /**
     * Each of up to 300 rounds gives 100 ms of looper time plus a 20 ms sleep, so the wait lasts
     * at least about 6 s of wall time. It fails with "timed out" instead of returning quietly.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Taps the view with this id on the page that is currently on top, then settles and returns
     * the new top page.
     */
    private static NodeFragment open(MapFragmentActivity map, int id) throws Exception {
        UserTap.tap(map.getFragmentContainer().getLastFragment().getView().findViewById(id));
        return settle(map);
    }

    private static NodeFragment settle(MapFragmentActivity map) {
        // One second of looper time lets the tap's posted work push the new page before the scroll
        // is forced.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric draws no frames, which would move the page stack's turn to the new page on
        map.getFragmentContainer().computeScroll();
        map.getFragmentContainer().computeScroll();
        return map.getFragmentContainer().getLastFragment();
    }

    @Test
    public void recordedFootprintShowsInTheHistoryListAndOnTheMap() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted up front, so recording can start without a permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric runs no service by itself: the trace service is built here and bound as Android would
        LBSTraceService service = Robolectric.buildService(LBSTraceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LBSTraceService.class), service.onBind(null));

        // a guest's tap on the map's footprint switch asks for a login
        LoginPrefs.setIgnoreLogin(app, true);
        ActivityController<MapFragmentActivity> screen = Robolectric.buildActivity(MapFragmentActivity.class).setup();
        MapFragmentActivity map = screen.get();
        UserTap.tap(map.getMapHolder().getMapRqbxyTrackView());
        ShadowLooper.idleMainLooper();
        // Confirms the login prompt; the assertion below checks that it leads to the login screen.
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        assertEquals(LoginGuideActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // logging in switches recording on
        shadowOf(app).clearNextStartedActivities(); // the map screen's permission request
        AccountJobsTest.register("13800000017", "abc12345");
        ShadowLooper.idleMainLooper();
        // The trace worker's handler is a static field, read by reflection.
        Field handler = TraceLooperThread.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Object before = handler.get(null); // an earlier trace's worker
        // The service was built by hand, so the start intent that logging in sent is delivered to
        // it by calling onStartCommand directly.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Waits until the service reports STARTED and a new worker handler has replaced the one
        // captured before.
        waitFor(() -> LBSTraceService.state == TraceState.STARTED && handler.get(null) != before);
        Looper worker = ((Handler) handler.get(null)).getLooper();

        // a drive of four fixes ten minutes and about 1.1 km apart, fed through LocationManager
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // getStartTime returns seconds, so it is scaled to milliseconds for Location.setTime.
        long dayStart = TrackDayManager.getInstance().getStartTime(0) * 1000;
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Latitude steps of 0.01 degree are about 1.1 km; the fixes run from 39.90 to 39.93 at
            // longitude 116.40.
            fix.setLatitude(39.90 + 0.01 * i);
            fix.setLongitude(116.40);
            fix.setTime(dayStart + 600_000L * i);
            // Each fix is stamped with the current elapsed realtime.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fix.setSpeed(10);
            fix.setAccuracy(5);
            shadowOf(locations).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
            // After the main looper runs, the worker's own looper is advanced 30 s, so the work it
            // has scheduled runs before the next fix.
            shadowOf(worker).idleFor(Duration.ofSeconds(30));
        }

        // the uploads, sent from the trace SDK's own threads, have reached the server before the history is asked for
        URL stored = new URL("http://127.0.0.1:" + LocalServer.PORT
                + "/tracesdk/trace/gethistory?service_id=107521&entity_name=13800000017");
        // Reads the server's stored history directly, so the test goes on only once all four
        // points have arrived.
        waitFor(() -> new String(stored.openStream().readAllBytes(), "UTF-8").contains("\"total\":4"));

        // the history on the map: one numbered marker a point
        open(map, R.id.user_image);
        TrackResultMapFragment history = (TrackResultMapFragment) open(map, R.id.user_map_foot_print);
        // The MapController's private map field gives the shared MapDelegateImp, which holds every
        // marker drawn on the map.
        Field mapField = com.qualelin.api.maps.MapController.class.getDeclaredField("map");
        mapField.setAccessible(true);
        MapDelegateImp shared = (MapDelegateImp) mapField.get(map.getMapHolder().getMapController());
        waitFor(() -> numbered(shared).size() == 4);
        // The four markers are numbered 1 to 4 in the order the fixes were recorded, with
        // latitudes rounded to two places.
        assertEquals("[1@39.9, 2@39.91, 3@39.92, 4@39.93]", numbered(shared).toString());
        // The camera is centred on the first fix.
        assertEquals(39.90, map.getMapHolder().getMapController().getCameraPosition().target.latitude, 1e-6);
        // the first marker, at the map's centre, is seen: of the page only its top strip lies over the map
        View top = UserTap.topmostAt(map.getWindow().getDecorView(), 240, 400);
        for (View v = top; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(String.valueOf(top), v != history.getView());
        }
        // a tap on a marker puts its number and its reverse-geocoded place beside it
        int drawn = shared.getMarkers().size();
        // Taps the last-drawn marker through the fragment's listener, not with a touch on the map.
        history.onMarkerClick(shared.getMarkers().get(drawn - 1));
        // The tap adds exactly two markers.
        waitFor(() -> shared.getMarkers().size() == drawn + 2);

        // and as a list, one row a point, with its time and the place it was at
        NodeFragment list = open(map, R.id.img_to_list);
        // Waits for all four rows and for the first row's place, since a row with no place yet
        // ends with the separator.
        waitFor(() -> rows(list).size() == 4 && !rows(list).get(0).endsWith("|"));
        // The time is 上午 or 下午 followed by hh:mm, and the place is the server's answer for the
        // first fix.
        assertTrue(rows(list).get(0), rows(list).get(0).matches("[上下]午\\d\\d:\\d\\d\\|北京市东城区东长安街16号"));
        assertTrue(rows(list).get(3), rows(list).get(3).endsWith("|北京市东城区王府井大街255号"));

        // the guide page shows its HTML from the assets
        open(map, R.id.img_to_main);
        open(map, R.id.user_image);
        NodeFragment guide = open(map, R.id.trace_permission);
        WebView page = (WebView) ((ViewGroup) guide.getView().findViewById(R.id.guide_webview)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/guide/phoneSelect1.html", url);
        // Opening the asset throws if the page named in the URL does not exist under the assets.
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();

        // back on the map, its switch turns recording off again
        map.onBackPressed();
        map.onBackPressed();
        // Two back presses return to the map, and settle brings its page to the top of the stack.
        settle(map);
        UserTap.tap(map.getMapHolder().getMapRqbxyTrackView());
        ShadowLooper.idleMainLooper();
        // A second tap on the switch stops recording.
        assertEquals(TraceState.NOT_START, LBSTraceService.state);
        // Tears the screen down so that its listeners and services do not carry over into the next
        // test.
        screen.pause().stop().destroy();
    }

    @Test
    public void listRowsShowTheirOwnPointsPlacesWhenTheFirstPagesAddressesComeAfterTheSecondPage() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountJobsTest.register("13800000018", "abc12345");
        // a day of 230 points 310 s apart held by the footprint server, by turns at two known addresses and 5 km from any
        String[] at = {"116.41070,39.91390", "116.37340,39.91080", "116.42000,39.96000"};
        String[] places = {"北京市东城区王府井大街255号", "北京市西城区西单北大街131号", ""};
        JSONArray day = new JSONArray();
        for (int i = 0; i < 230; i++) {
            // Points are 310 s apart, so the 230 points span 229 × 310 = 70990 s, about 19.7 hours
            // of the same day.
            day.put(new JSONObject().put("longitude", at[i % 3].split(",")[0]).put("latitude", at[i % 3].split(",")[1])
                    .put("loc_time", String.valueOf(TrackDayManager.getInstance().getStartTime(0) + 310 * i)));
        }
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + LocalServer.PORT
                + "/tracesdk/trace/addpointlist").openConnection();
        upload.setDoOutput(true);
        // The body is form-encoded, with the service id taken from the app's own resources and the
        // day's points as URL-encoded JSON.
        upload.getOutputStream().write(("service_id=" + app.getResources().getInteger(R.integer.trace_service_id)
                + "&entity_name=13800000018&params=" + URLEncoder.encode(day.toString(), "UTF-8")).getBytes("UTF-8"));
        assertTrue(new String(upload.getInputStream().readAllBytes(), "UTF-8").contains("\"total\":230"));

        ActivityController<MapFragmentActivity> screen = Robolectric.buildActivity(MapFragmentActivity.class).setup();
        MapFragmentActivity map = screen.get();
        open(map, R.id.user_image);
        NodeFragment history = open(map, R.id.user_map_foot_print);
        // The loading dialog closes once the map has read the whole day.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the map has read the whole day
        // the main thread is held from the tap on, so the first page's addresses are handed over only after the second
        // page's rows are in; then each step of the main thread must leave every row blank or at its own point's place
        UserTap.tap(history.getView().findViewById(R.id.img_to_list));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        TrackResultItemFragment list = null;
        // Runs the main looper one task at a time, at most 10000 tasks, until a visible
        // TrackResultItemFragment with a view exists. The main thread therefore never runs ahead
        // of what the test checks.
        for (int i = 0; i < 10000 && list == null; i++) {
            main.runOneTask();
            for (Fragment f : map.getSupportFragmentManager().getFragments()) {
                if (f instanceof TrackResultItemFragment && f.getView() != null && f.getUserVisibleHint()) {
                    list = (TrackResultItemFragment) f;
                }
            }
        }
        View page = list.getView();
        // Sleeps in real time without running the main looper, at most 300 × 20 ms, until the list
        // holds 200 rows.
        for (int i = 0; i < 300 && rows(page).size() < 200; i++) {
            Thread.sleep(20);
        }
        placesComeOnTheirOwnRows(page, 200, places);
        // pulling up loads the rest of the day
        ((PullToRefreshBase<?>) page.findViewById(R.id.vouchers_pull_refresh_list)).setRefreshing(false);
        placesComeOnTheirOwnRows(page, 230, places);
        screen.pause().stop().destroy();
    }

    @Test
    public void aDaySwitchedWhileAPageIsOutShowsOnlyThatDaysPoints() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AccountJobsTest.register("13800000019", "abc12345");
        // three points today and three yesterday, 310 s and about 1.1 km apart
        JSONArray days = new JSONArray();
        for (int d = -1; d <= 0; d++) {
            for (int i = 0; i < 3; i++) {
                // Latitude is 39.9 − d × 0.1 + 0.01 × i. Yesterday (d = −1) gives 40.0, 40.01 and
                // 40.02; today (d = 0) gives 39.9, 39.91 and 39.92.
                days.put(new JSONObject().put("longitude", "116.40").put("latitude", String.valueOf(39.9 - d * 0.1 + 0.01 * i))
                        .put("loc_time", String.valueOf(TrackDayManager.getInstance().getStartTime(d) + 310 * i)));
            }
        }
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + LocalServer.PORT
                + "/tracesdk/trace/addpointlist").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(("service_id=" + app.getResources().getInteger(R.integer.trace_service_id)
                + "&entity_name=13800000019&params=" + URLEncoder.encode(days.toString(), "UTF-8")).getBytes("UTF-8"));
        assertTrue(new String(upload.getInputStream().readAllBytes(), "UTF-8").contains("\"total\":6"));
        // the answer to today's first page is held until yesterday has been chosen
        Field field = TraceManager.class.getDeclaredField("trackListener");
        field.setAccessible(true);
        OnTrackListener real = (OnTrackListener) field.get(TraceManager.getInstance(app));
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        // Replaces the static listener on TraceClient with a wrapper that counts each answer after
        // passing it on.
        TraceClient.trackListener = new OnTrackListener() {
            @Override
            public void onRequestFailedCallback(Result result) {
                real.onRequestFailedCallback(result);
                answered.incrementAndGet();
            }

            @Override
            public void onQueryHistoryTrackCallback(TrackResult result) {
                // Signals that an answer has arrived, then blocks the calling thread for up to 10
                // s until the test releases it.
                arrived.countDown();
                try {
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                real.onQueryHistoryTrackCallback(result);
                answered.incrementAndGet();
            }
        };

        ActivityController<MapFragmentActivity> screen = Robolectric.buildActivity(MapFragmentActivity.class).setup();
        MapFragmentActivity map = screen.get();
        open(map, R.id.user_image);
        NodeFragment history = open(map, R.id.user_map_foot_print);
        // Today's answer is now being held.
        waitFor(() -> arrived.getCount() == 0);
        // The first child of the date selector switches the page to yesterday while today's answer
        // is still held.
        UserTap.tap(((ViewGroup) history.getView().findViewById(R.id.top_date_select_view)).getChildAt(0));
        held.countDown();
        // Waits for at least three answers to have been passed on and for the loading dialog to be
        // closed.
        waitFor(() -> answered.get() >= 3 && !ShadowDialog.getLatestDialog().isShowing());
        Field mapField = com.qualelin.api.maps.MapController.class.getDeclaredField("map");
        mapField.setAccessible(true);
        MapDelegateImp shared = (MapDelegateImp) mapField.get(map.getMapHolder().getMapController());
        // Only yesterday's latitudes are on the map, so the late answer for today has drawn
        // nothing.
        assertEquals("[1@40.0, 2@40.01, 3@40.02]", numbered(shared).toString());
        // Restores the static listener so that later tests do not go through this wrapper.
        TraceClient.trackListener = null;
        screen.pause().stop().destroy();
    }

    /**
     * Runs the main looper one task per step, sleeping 10 ms when it is idle, for at most 3000
     * steps. After each step, every row's place must be blank or equal to places[r % 3]. wrong
     * counts the rows still missing plus the rows not yet at their place, and the loop ends at
     * zero; for example, with count 200, 150 rows and 140 places filled, wrong is 50 + 10 = 60.
     */
    private static void placesComeOnTheirOwnRows(View page, int count, String[] places) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int step = 0, wrong = count; wrong > 0; step++) {
            assertTrue("timed out", step < 3000);
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
            List<String> rows = rows(page);
            wrong = count - rows.size();
            for (int r = 0; r < rows.size(); r++) {
                // The place is everything after the first '|', which is empty until the address
                // has arrived.
                String place = rows.get(r).substring(rows.get(r).indexOf('|') + 1);
                assertTrue("row " + (r + 1) + ": " + place, place.isEmpty() || place.equals(places[r % 3]));
                wrong += place.equals(places[r % 3]) ? 0 : 1;
            }
        }
    }

    /** The footprint's numbered markers on the shared map, as number@latitude. */
    private static List<String> numbered(MapDelegateImp map) {
        List<String> found = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            // Only markers whose object is an Integer count, so other markers are left out.
            if (marker.getObject() instanceof Integer) {
                // Rounds the latitude to two places, for example 39.9100001 → 3991 → 39.91.
                found.add(marker.getObject() + "@" + Math.round(marker.getPosition().latitude * 100) / 100.0);
            }
        }
        return found;
    }

    private static List<String> rows(NodeFragment list) {
        return rows(list.getView());
    }

    private static List<String> rows(View page) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = ((ListView) page.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds a fresh row for each position, because no convertView is passed.
            View row = adapter.getView(i, null, null);
            // Joins the row's time and address with '|', so a row whose address is still empty
            // ends with '|'.
            rows.add(((TextView) row.findViewById(R.id.tv_time_right)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_adress)).getText());
        }
        return rows;
    }
}
