package com.ixravik.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.bus.RouteBusResultFragment;
import com.ixravik.route.car.RouteCarResultMapFragment;
import com.ixravik.route.foot.RouteFootResultMapFragment;
import com.ixravik.search.fragment.SelectPoiFromMapFragment;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.qualelin.api.navi.NaviEngine;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PoiFactory;
import unnamed.RouteHistoryItem;

/**
 * The route screens as the app opens them: the home map's route action with start and end places,
 * planned by walking, bus and car, and the result page read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

    private FragmentActivity activity;

    @Before
    public void startServer() throws java.io.IOException {
        LocalServer.start();
    }

    private static POI place(String name, double lon, double lat) {
        return PoiFactory.createPoi(name, new GeoPoint(lon, lat));
    }

    /** Opens the route page by its action, as the home map's route button does, and waits for the answer. */
    private NodeFragment plan(RouteType type, POI start, POI end) throws InterruptedException {
        Intent intent = new Intent("com.route.entry");
        intent.putExtra("bundle_key_route_type", type);
        intent.putExtra("bundle_key_poi_start", start);
        if (end != null) {
            intent.putExtra("bundle_key_poi_end", end);
        }
        intent.putExtra("bundle_key_auto_route", true);
        activity = Robolectric.buildActivity(MapFragmentActivity.class, intent).setup().get();
        return waitFor(RouteResultFragment.class);
    }

    /** Lets the local server answer until the page is on top (at most five seconds). */
    private NodeFragment waitFor(Class<? extends NodeFragment> page) throws InterruptedException {
        for (int i = 0; i < 100 && !page.isInstance(top()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return top();
    }

    private NodeFragment top() {
        return ((FragmentContainerDelegater) activity).getFragmentContainer().getLastFragment();
    }

    private static Fragment child(NodeFragment page) {
        return page.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void walkBetweenTwoPlaces() throws Exception {
        NodeFragment page = plan(RouteType.ONFOOT, place("王府井百货大楼", 116.41070, 39.91390),
                place("全聚德烤鸭店", 116.41230, 39.91470));
        assertTrue(page instanceof RouteResultFragment);
        Fragment result = child(page);
        assertTrue(result instanceof RouteFootResultMapFragment);
        TextView distance = (TextView) result.getView().findViewById(R.id.footer_viewpager)
                .getRootView().findViewById(R.id.walk_footer_main_des);
        assertTrue(distance.getText().toString().startsWith("步行"));
    }

    @Test
    public void busBetweenTwoPlaces() throws Exception {
        NodeFragment page = plan(RouteType.BUS, place("西单", 116.37450, 39.90720),
                place("北京站", 116.42850, 39.90450));
        assertTrue(page instanceof RouteResultFragment);
        Fragment result = child(page);
        assertTrue(result instanceof RouteBusResultFragment);
        ListView plans = (ListView) result.getView().findViewById(R.id.result_listview);
        assertTrue(plans.getAdapter().getCount() > 0);
    }

    @Test
    public void carBetweenTwoPlaces() throws Exception {
        NaviEngine.grantLicence(RuntimeEnvironment.getApplication());
        NodeFragment page = plan(RouteType.CAR, place("西单", 116.37450, 39.90720),
                place("北京站", 116.42850, 39.90450));
        assertTrue(page instanceof RouteResultFragment);
        Fragment result = child(page);
        assertTrue(result instanceof RouteCarResultMapFragment);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a layout pass fills the pager
        TextView summary = (TextView) result.getView().getRootView().findViewById(R.id.car_footer_main_des);
        if (summary == null) { // several routes: each tab shows its length
            summary = (TextView) result.getView().getRootView().findViewById(R.id.tv_lengthdes);
        }
        assertTrue(summary.getText().toString().contains("公里"));
    }

    @Test
    public void historyKeptAndReopened() throws Exception {
        plan(RouteType.ONFOOT, place("王府井百货大楼", 116.41070, 39.91390), place("全聚德烤鸭店", 116.41230, 39.91470));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RouteFragment route = (RouteFragment) top();
        ListView history = (ListView) route.getView().findViewById(R.id.route_fragment_history);
        int row = history.getHeaderViewsCount();
        assertEquals("王府井百货大楼→全聚德烤鸭店", ((RouteHistoryItem) history.getItemAtPosition(row)).getName());

        history.performItemClick(null, row, 0);
        assertTrue(waitFor(RouteResultFragment.class) instanceof RouteResultFragment);
    }

    @Test
    public void endPlacePickedOnTheMap() throws Exception {
        RouteFragment route = (RouteFragment) plan(RouteType.ONFOOT, place("王府井百货大楼", 116.41070, 39.91390), null);
        route.onEndPOIClick();
        shadowOf(Looper.getMainLooper()).idle();
        top().getView().findViewById(R.id.mappoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NodeFragment select = top();
        assertTrue(select instanceof SelectPoiFromMapFragment);
        ((SelectPoiFromMapFragment) select).onCameraChangeFinish(null);
        TextView name = (TextView) select.getView().findViewById(R.id.text_name);
        for (int i = 0; i < 100 && name.getText().toString().startsWith("正在"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String address = name.getText().toString();
        select.getView().findViewById(R.id.btn_submit).performClick();
        // the picked place is the end: the walk is planned to it
        NodeFragment page = waitFor(RouteResultFragment.class);
        assertTrue(page instanceof RouteResultFragment);
        assertEquals(address, ((TextView) route.getView().findViewById(R.id.to_keyword)).getText().toString());
    }

    @Test
    public void noEndPlaceStaysOnTheRoutePage() throws Exception {
        NodeFragment page = plan(RouteType.ONFOOT, place("王府井百货大楼", 116.41070, 39.91390), null);
        assertTrue(page instanceof RouteFragment);
    }
}
