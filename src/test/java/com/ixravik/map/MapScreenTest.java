/*
 * Drives the app in Robolectric from the login guide to the home map and checks the screen's
 * behaviour there: the traffic layer, the scale text, marker dragging, the long-press bubble,
 * search results, action intents, deep links and location. Most tests share startAsGuest, which
 * taps through the guide as a user would, and top, which idles the main looper before reading the
 * page container's last fragment. Location tests release the shared LocationProvider before and
 * after, so a fix from one test does not carry into the next. The local server, started once for
 * the class, answers the app's network calls.
 */
package com.ixravik.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.login.LoginGuideActivity;
import com.ixravik.search.fragment.ComplexSearchResultListFragment;
import com.ixravik.search.fragment.SearchFragment;
import com.nordafen.library.container.NodeFragment;
import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.Polyline;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.VoicePlayer;

/** The app's start to the home map, a map control, the long-press bubble and the page routing. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** As a first-time user: splash, guide skipped, "continue as guest". */
    private static MapFragmentActivity startAsGuest() {
        // The guide is built directly rather than from the launch intent. Two seconds of
        // main-looper time pass the splash, so the guide's buttons are shown when tapped.
        LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        UserTap.tap(guide.findViewById(R.id.bt_count));
        ShadowLooper.idleMainLooper();
        UserTap.tap(guide.findViewById(R.id.tv_to_see));
        // The guest tap only records this intent. Building the map activity from it gives the
        // activity the guide's extras.
        Intent next = shadowOf(guide).getNextStartedActivity();
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return map;
    }

    private static NodeFragment top(MapFragmentActivity map) {
        // Idling first lets posted fragment transactions finish; without it the last fragment
        // could still be the page before.
        ShadowLooper.idleMainLooper();
        return map.getFragmentContainer().getLastFragment();
    }

    @Test
    public void launcherReachesHomeMapAsGuest() {
        MapFragmentActivity map = startAsGuest();
        assertTrue(top(map) instanceof FirstFragment);
        // Choosing guest also stores a flag, which LoginPrefs reads back from the activity's
        // context.
        assertTrue(LoginPrefs.isIgnoreLogin(map));
    }

    @Test
    public void voiceModelsAreCopiedOnceStorageIsGranted() {
        VoicePlayer.instance = null; // the player keeps the first activity it is given
        MapFragmentActivity map = startAsGuest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The map activity asks for storage at start. Its recorded request supplies the code and
        // permission names, so the result reaches the same handler that a real grant would.
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant is seen to have worked through the directory it leads to under external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "baiduTTS").isDirectory());
    }

    /** A map screen opened after the first one is gone asks for storage itself, not through the gone one. */
    @Test
    public void reopenedMapScreenAsksForStorageItself() {
        VoicePlayer.instance = null;
        MapFragmentActivity first = startAsGuest();
        // onDestroy is protected, so it is called by reflection, and without the rest of the
        // lifecycle. The second screen gets the first one's intent, so it starts the same way.
        ReflectionHelpers.callInstanceMethod(first, "onDestroy");
        MapFragmentActivity second = Robolectric.buildActivity(MapFragmentActivity.class, first.getIntent()).setup().get();
        assertNotNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void trafficButtonTurnsTrafficOnAndKeepsIt() {
        MapFragmentActivity map = startAsGuest();
        // The tap goes through UserTap, so the test also fails if the traffic button is hidden,
        // has no size or is covered.
        UserTap.tap(map.getMapHolder().getTrafficConditionsView());
        // The setting is read back with false as its default, so an unset value fails. The
        // controller check then shows that the map layer itself changed, not only the stored flag.
        assertTrue(new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.traffic, false));
        assertTrue(map.getMapHolder().getMapController().isTrafficEnabled());
    }

    /** The texts drawn on the screen, as Robolectric's canvas keeps them. */
    private static List<String> drawnTexts(MapFragmentActivity map) {
        // A Canvas with no bitmap is enough here. Robolectric's shadow records drawn text rather
        // than painting it, so the screen's texts can be read back in drawing order.
        Canvas canvas = new Canvas();
        map.getWindow().getDecorView().draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The home map shows its scale beside the GPS button, and the scale changes as the map zooms in. */
    @Test
    public void homeMapShowsItsScaleWhichFollowsTheZoom() {
        MapFragmentActivity map = startAsGuest();
        // One second of looper time lets the map settle and the scale view update before the
        // screen is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawnTexts(map).toString(), drawnTexts(map).contains("10公里"));
        // One zoom-in step halves the ground distance shown per pixel, so the scale label goes
        // from 10 to 5 km. drawnTexts is called twice in each assert so that a failure message
        // lists everything that was drawn.
        map.getMapHolder().getMapController().moveCamera(CameraUpdateFactory.zoomIn());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawnTexts(map).toString(), drawnTexts(map).contains("5公里"));
    }

    @Test
    public void longPressShowsBubbleWithAddressFromServer() throws Exception {
        MapFragmentActivity map = startAsGuest();
        FirstFragment home = (FirstFragment) top(map);
        // The long press is made by calling the fragment's handler directly with a coordinate. The
        // address comes from the local server over a real connection, so the loop waits up to
        // about 5 s. It idles between sleeps so the answer's callback can run on the main looper.
        home.onMapLongClick(new LatLng(39.9139, 116.4107));
        TextView name = (TextView) home.getView().findViewById(R.id.text_name);
        for (int i = 0; i < 50 && !name.getText().toString().contains("王府井"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("北京市东城区王府井大街255号", name.getText().toString());
        // the bubble's route button opens the route page with the point as its end
        UserTap.tap(home.getView().findViewById(R.id.search_route));
        // The route page is matched by class name, because its class is not imported here.
        assertEquals("com.ixravik.route.RouteFragment", top(map).getClass().getName());
    }

    /** A draggable marker, long-pressed, follows the finger until it lifts. */
    @Test
    public void longPressedDraggableMarkerFollowsTheFinger() throws Exception {
        MapController controller = startAsGuest().getMapHolder().getMapController();
        // The marker is made draggable so that a long press on it can start a drag. Its screen
        // point is taken before any touch, as the base for the expected end point.
        Marker marker = controller.addMarker(new MarkerOptions().position(new LatLng(39.9139, 116.4107)).draggable(true));
        Point at = controller.getProjection().toScreenLocation(marker.getPosition());
        // The controller keeps its delegate in a private field named map. It is read by reflection
        // so touch events can be fed to it directly, bypassing the view hierarchy.
        Field mapField = MapController.class.getDeclaredField("map");
        mapField.setAccessible(true);
        MapDelegateImp delegate = (MapDelegateImp) mapField.get(controller);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t. The move and the up come 1.1 s and 1.2 s later,
        // after the second of looper time that makes the hold a long press.
        delegate.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held: a long press
        delegate.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, at.x + 100, at.y + 50, 0));
        delegate.onTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, at.x + 100, at.y + 50, 0));
        // The marker's new geographic position is projected back to the screen, with a 1-pixel
        // tolerance for rounding. For example, a press at (240,400) must end near (340,450).
        Point now = controller.getProjection().toScreenLocation(marker.getPosition());
        assertEquals(at.x + 100, now.x, 1);
        assertEquals(at.y + 50, now.y, 1);
    }

    @Test
    public void actionsAndDeepLinkOpenTheirPages() {
        MapFragmentActivity map = startAsGuest();
        // An action intent passed to LocationProvider.startIntent must bring the search page to
        // the top of the running map activity.
        LocationProvider.startIntent(new Intent("com.search.Search"));
        assertEquals("com.ixravik.search.fragment.SearchFragment", top(map).getClass().getName());
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidishowmap://openFeature/MY_LOCATION"));
        link.putExtra("owner", "from_owner");
        // The link and its owner extra are handed to solveSchema directly, as an already running
        // activity receives them; the home map must end on top.
        map.solveSchema(link);
        assertTrue(top(map) instanceof FirstFragment);
    }

    /** A GPS fix as LocationManager gives it; the home map's delayed move to it has run after. */
    private static void locate(MapFragmentActivity map, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The link starts the app cold: the home map comes up and goes to the fix that then comes. */
    @Test
    public void linkStartingTheAppReachesHomeMapAndLocates() {
        // Permission is granted and the shared provider released before the activity is built, so
        // the provider starts afresh with location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationProvider.instance.release();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("androidishowmap://openFeature/MY_LOCATION"));
        // setClass makes the link explicit for the map activity, and the owner extra matches the
        // one in actionsAndDeepLinkOpenTheirPages. Building the activity from it stands for a cold
        // start.
        link.setClass(RuntimeEnvironment.getApplication(), MapFragmentActivity.class).putExtra("owner", "from_owner");
        MapFragmentActivity map = Robolectric.buildActivity(MapFragmentActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(top(map) instanceof FirstFragment);

        // The centre is checked within 1e-4 degrees, about 11 m of latitude.
        locate(map, 31.2304, 121.4737);
        LatLng at = map.getMapHolder().getMapCenter();
        assertEquals(31.2304, at.latitude, 1e-4);
        assertEquals(121.4737, at.longitude, 1e-4);
        // Released again so this fix does not reach the next test.
        LocationProvider.instance.release();
    }

    /**
     * Lets the server answer until a page of the given class is on top, then draws a frame as the
     * screen would (Robolectric draws none), so that the page stack's scroll to that page ends.
     */
    private static NodeFragment waitFor(MapFragmentActivity map, Class<?> page) throws Exception {
        // Up to 100 rounds of 100 ms of looper time and 20 ms of real sleep, about 10 s and 2 s in
        // all. The sleeps let server answers arrive from their own threads.
        for (int i = 0; i < 100 && !page.isInstance(top(map)); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The message is the class actually on top, so a timeout names the page that was reached
        // instead.
        assertTrue(top(map).getClass().getName(), page.isInstance(top(map)));
        UserTap.settle(map);
        return top(map);
    }

    /**
     * 东城区 searched from the map's search box: its row brings the home map to the district's
     * outline, and the map stays there rather than going back to the user's location.
     */
    @Test
    public void districtResultStaysOnItsOutline() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationProvider.instance.release();
        MapFragmentActivity map = startAsGuest();
        locate(map, 39.99, 116.48); // in 朝阳区, the same city

        UserTap.tap(top(map).getView().findViewById(R.id.btn_search));
        View page = waitFor(map, SearchFragment.class).getView();
        ((EditText) page.findViewById(R.id.search_text)).setText("东城区");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UserTap.tap(page.findViewById(R.id.btn_search));
        ListView rows = waitFor(map, ComplexSearchResultListFragment.class).getView().findViewById(android.R.id.list);
        // The first row must be the district itself, with its kind given in parentheses after the
        // name.
        assertEquals("东城区(行政区划)", ((TextView) rows.getChildAt(0).findViewById(R.id.poiName)).getText().toString());
        UserTap.tap(rows.getChildAt(0).findViewById(R.id.main_layout));

        // Tapping the row brings back the home map. The two extra seconds give any pending move
        // back to the user's fix time to run, and the checks below must not see it.
        waitFor(map, FirstFragment.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LatLng at = map.getMapHolder().getMapCenter();
        // The expected centre is neither the fix at 39.99, 116.48 nor the start position, so it
        // shows the map stayed on the district.
        assertEquals(39.9285, at.latitude, 1e-4);
        assertEquals(116.4163, at.longitude, 1e-4);
        Field mapField = MapController.class.getDeclaredField("map");
        mapField.setAccessible(true);
        List<Polyline> lines = ((MapDelegateImp) mapField.get(map.getMapHolder().getMapController())).getPolylines();
        // Exactly one polyline must be on the map, the outline; the latitude of its first point
        // shows which outline was drawn.
        assertEquals(1, lines.size());
        assertEquals(39.855, lines.get(0).getPoints().get(0).latitude, 1e-6);
        LocationProvider.instance.release();
    }
}
