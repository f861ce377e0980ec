package com.ixravik.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.fragment.StreetViewFragment;
import com.ixravik.map.model.RouteType;
import com.ixravik.navi.fragment.EndFragment;
import com.ixravik.navi.fragment.NaviFragment;
import com.ixravik.route.RouteResultFragment;
import com.ixravik.route.car.RouteCarResultDetailFragment;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PoiFactory;

/**
 * Car navigation and street view as the app opens them: a car route's simulated navigation to the
 * end page, and the map's street-view toggle finding a station on the local server and opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class CarNaviScreensTest {

    private FragmentActivity activity;

    @Before
    public void startServer() throws java.io.IOException {
        LocalServer.start();
        // activities of earlier tests stay subscribed to the shared bus: each test gets a bus of its own
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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

    @Test
    public void simulatedNavigationFromACarRouteEndsOnTheEndPage() throws Exception {
        Intent intent = new Intent("com.route.entry");
        intent.putExtra("bundle_key_route_type", RouteType.CAR);
        intent.putExtra("bundle_key_poi_start", PoiFactory.createPoi("西单", new GeoPoint(116.37450, 39.90720)));
        intent.putExtra("bundle_key_poi_end", PoiFactory.createPoi("北京站", new GeoPoint(116.42850, 39.90450)));
        intent.putExtra("bundle_key_auto_route", true);
        activity = Robolectric.buildActivity(MapFragmentActivity.class, intent).setup().get();
        NodeFragment result = waitFor(RouteResultFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass fills the pager
        View root = result.getChildFragmentManager().getFragments().get(0).getView().getRootView();
        View entry = root.findViewById(R.id.car_footer_main_des);
        if (entry == null) { // several routes: each page has its detail entry
            entry = root.findViewById(R.id.car_navi_detail_layout);
        }
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NodeFragment detail = top();
        assertTrue(detail instanceof RouteCarResultDetailFragment);

        detail.getView().findViewById(R.id.simulation_navi_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof NaviFragment);
        // the disclaimer comes first; agreeing starts the calculation
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        for (int i = 0; i < 200 && !(top() instanceof EndFragment); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(String.valueOf(top()), top() instanceof EndFragment);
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
