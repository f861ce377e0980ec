package com.ixravik.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.fragment.StreetViewFragment;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.navi.fragment.EndFragment;
import com.ixravik.navi.fragment.NaviFragment;
import com.ixravik.route.RouteFragment;
import com.ixravik.route.RouteResultFragment;
import com.ixravik.route.car.RouteCarResultDetailFragment;
import com.ixravik.route.view.CarRouteFragmentContentView;
import com.ixravik.search.fragment.SearchCallbackFragment;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.navi.NaviEngine;
import com.qualelin.api.navi.QualelinNavi;
import com.nordafen.streetview.opengl.engine.GLStreeSufaceView;
import com.qualelin.streetview.truevision.StreetView;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.NaviSettingDialog;
import unnamed.PoiFactory;

/**
 * Car navigation and street view as the app opens them: a car route refused with the navigation
 * licence; behind the licence check, a car route's detail page, its simulated and GPS navigation to
 * the end page and the navigation view's settings; the map's street-view toggle finding a station
 * on the local server and opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class CarNaviScreensTest {

    private FragmentActivity activity;

    @Before
    public void startServer() throws java.io.IOException {
        LocalServer.start();
        // activities of earlier tests stay subscribed to the shared bus: each test gets a bus of its own
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // and a navigation engine of its own: one left by an earlier test keeps that test's licence and GPS
        QualelinNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    private NodeFragment top() {
        return ((FragmentContainerDelegater) activity).getFragmentContainer().getLastFragment();
    }

    /** Lets the local server answer until the page is on top (at most five seconds). */
    private NodeFragment waitFor(Class<? extends NodeFragment> page) throws InterruptedException {
        for (int i = 0; i < 100 && !page.isInstance(top()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return top();
    }

    private static final POI START = PoiFactory.createPoi("西单", new GeoPoint(116.37450, 39.90720));
    private static final POI END = PoiFactory.createPoi("北京站", new GeoPoint(116.42850, 39.90450));

    /** Opens the route page by its action, as the home map's route button does, planning a car route if asked. */
    private NodeFragment planCar(boolean plan) throws InterruptedException {
        Intent intent = new Intent("com.route.entry");
        intent.putExtra("bundle_key_route_type", RouteType.CAR);
        intent.putExtra("bundle_key_poi_start", START);
        intent.putExtra("bundle_key_poi_end", END);
        intent.putExtra("bundle_key_auto_route", plan);
        activity = Robolectric.buildActivity(MapFragmentActivity.class, intent).setup().get();
        return plan ? waitFor(RouteResultFragment.class) : top();
    }

    /** Behind the licence check: plans a car route and taps its detail entry. */
    private NodeFragment carDetail() throws InterruptedException {
        NaviEngine.grantLicence(RuntimeEnvironment.getApplication());
        return detail(planCar(true));
    }

    /** Taps the detail entry of a car route's result page. */
    private NodeFragment detail(NodeFragment result) throws InterruptedException {
        frames();
        ViewPager pager = (ViewPager) result.getChildFragmentManager().getFragments().get(0).getView()
                .getRootView().findViewById(R.id.footer_viewpager);
        View page = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()); // the page shown
        View entry = page.findViewById(R.id.car_footer_main_des);
        if (entry == null) { // several routes: each page has its detail entry
            entry = page.findViewById(R.id.car_navi_detail_layout);
        }
        UserTap.tap(entry);
        frames();
        assertTrue(String.valueOf(top()), top() instanceof RouteCarResultDetailFragment);
        return top();
    }

    /** Taps a navigation button of the detail page and agrees to the disclaimer, which starts the navigation. */
    private void navigate(NodeFragment detail, int button) {
        UserTap.tap(detail.getView().findViewById(button));
        frames();
        assertTrue(String.valueOf(top()), top() instanceof NaviFragment);
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        frames();
    }

    private void frames() {
        UserTap.settle(activity);
    }

    /** Runs the main looper until the end page is on top (the engine answers from its own thread). */
    private void waitForEndPage() throws InterruptedException {
        for (int i = 0; i < 200 && !(top() instanceof EndFragment); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(String.valueOf(top()), top() instanceof EndFragment);
    }

    @Test
    public void carRouteEndsAtTheRefusedLicence() throws Exception {
        NodeFragment page = planCar(true);
        assertTrue(String.valueOf(page), page instanceof RouteFragment);
        assertEquals("请求路线失败，请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waypointHasItsRowOnTheDetailPage() throws Exception {
        NaviEngine.grantLicence(RuntimeEnvironment.getApplication());
        NodeFragment route = planCar(false);
        frames();
        UserTap.tap(route.getView().findViewById(R.id.left_action)); // adds a waypoint's place
        frames();
        UserTap.tap(route.getView().findViewById(0)); // its slot opens the place search page
        frames();
        assertTrue(String.valueOf(top()), top() instanceof SearchCallbackFragment);
        handBackPlace("天安门"); // which hands back the place picked
        ListView list = (ListView) detail(waitFor(RouteResultFragment.class)).getView().findViewById(R.id.car_detail_List);
        TextView row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            row = name != null && "到达途经点 天安门".equals(name.getText().toString()) ? name : row;
        }
        assertNotNull(row);
        UserTap.assertReachable(row);
    }

    @Test
    public void myLocationPickedAsStartLeavesTheWaypoints() throws Exception {
        NaviEngine.grantLicence(RuntimeEnvironment.getApplication());
        NodeFragment route = planCar(false);
        frames();
        UserTap.tap(route.getView().findViewById(R.id.left_action)); // adds a waypoint's place
        frames();
        View panel = route.getView().findViewById(0);
        while (!(panel instanceof CarRouteFragmentContentView)) {
            panel = (View) panel.getParent();
        }
        for (View slot : new View[] {panel.findViewById(0), panel.findViewById(R.id.from_keyword)}) {
            UserTap.tap(slot); // the waypoint, then the start: "我的位置" picked on the place search page
            frames();
            handBackPlace("我的位置");
            waitFor(RouteResultFragment.class);
            activity.onBackPressed();
            frames();
        }
        assertEquals(View.GONE, panel.findViewById(R.id.rl_mid1).getVisibility()); // only the start holds it
    }

    /** The place search page on top hands back a place of this name, as when the user picks it. */
    private void handBackPlace(String name) {
        NodeFragmentBundle place = new NodeFragmentBundle();
        place.putObject("result_poi", PoiFactory.createPoi(name, new GeoPoint(116.39750, 39.90870)));
        top().setResult(NodeFragment.ResultType.OK, place);
        top().finishFragment();
    }

    @Test
    public void simulatedNavigationFromACarRouteEndsOnTheEndPage() throws Exception {
        navigate(carDetail(), R.id.simulation_navi_layout);
        waitForEndPage();
        // the car's timer thread moves the map; the navigation view hears of it on the main thread
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("NaviSDK")) {
            assertFalse(String.valueOf(log.throwable), log.throwable instanceof ViewRootImpl.CalledFromWrongThreadException);
        }
    }

    @Test
    public void gpsNavigationFollowsTheFixesToTheEndPage() throws Exception {
        NodeFragment detail = carDetail();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        int listeners = shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        navigate(detail, R.id.start_navi_layout);
        for (int i = 1; i <= 10; i++) { // a fix every ~460 m along the straight road to the end
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.90720 + (39.90450 - 39.90720) * i / 10);
            fix.setLongitude(116.37450 + (116.42850 - 116.37450) * i / 10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        waitForEndPage();
        // the GPS that the navigation started stops with it
        assertEquals(listeners, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void settingsButtonShowsDuringNavigationAndOpensItsDialog() throws Exception {
        navigate(carDetail(), R.id.start_navi_layout);
        UserTap.tap(top().getView().findViewById(R.id.navi_pause_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof NaviSettingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void streetViewToggleFindsAStation() throws Exception {
        activity = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(top()), top() instanceof FirstFragment);
        MapController map = ((MapFragmentActivity) activity).getMapHolder().getMapController();
        // a place with no station near: the toggle's lookup says so
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, 116.50), 16));
        UserTap.tap(activity.findViewById(R.id.btn_streetview));
        TextView pop = (TextView) top().getView().findViewById(R.id.txt_pop);
        String none = "当前位置无全景数据，请移动至蓝色路网";
        for (int i = 0; i < 100 && !none.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pop.getVisibility());
        // moved to a station's place, the pop offers its panorama, whose page has the station's name
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9087, 116.3975)));
        for (int i = 0; i < 100 && !pop.getText().toString().startsWith("查看全景"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pop.getText().toString(), pop.getText().toString().startsWith("查看全景"));
        UserTap.tap(pop);
        NodeFragment page = waitFor(StreetViewFragment.class);
        assertTrue(String.valueOf(page), page instanceof StreetViewFragment);
        // the user pans its map before the small map's pin is up (500 ms): the lookup names the station
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.90871, 116.39751)));
        TextView title = (TextView) page.getView().findViewById(R.id.title_text_name);
        for (int i = 0; i < 100 && !"长安街".equals(title.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("长安街", title.getText().toString());
        // the panorama itself stays behind the refused licence
        StreetView panorama = (StreetView) page.getView().findViewById(R.id.truevision);
        assertEquals(null, ((GLStreeSufaceView) ReflectionHelpers.getField(panorama, "glStreeSufaceView")).getCurrentStation());
    }
}
