/*
 * Walks the route screens of MapFragmentActivity against the local server, opening them through
 * the com.route.entry intent. Each page is reached by tapping its views and then waiting until the
 * matching NodeFragment is on top of the fragment container. Shared helpers plan a route, poll the
 * main looper until a page arrives, and read the polylines drawn on the map through the map
 * controller's private map field. Other helpers check that labels are visible with a real size.
 * The tests cover picking places from search tips, from the map and from my location; walk, bus
 * and car plans with their detail pages; parsing of walk routes; the history kept for each mode;
 * and a route page opened without an end place.
 */
package com.ixravik.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.model.POI;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.bus.RouteBusResultBrowerFragment;
import com.ixravik.route.bus.RouteBusResultDetailFragment;
import com.ixravik.route.bus.RouteBusResultFragment;
import com.ixravik.route.bus.RouteBusResultMapFragment;
import com.ixravik.route.car.RouteCarResultDetailFragment;
import com.ixravik.route.foot.RouteFootResultData;
import com.ixravik.route.foot.RouteFootResultDetailFragment;
import com.ixravik.search.fragment.SearchCallbackFragment;
import com.ixravik.search.fragment.SelectPoiFromMapFragment;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.model.GeoPoint;
import com.qualelin.api.navi.NaviEngine;
import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Polyline;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CarDetailAdapter;
import unnamed.LocationProvider;
import unnamed.PoiFactory;
import unnamed.RouteHighlightText;
import unnamed.RouteHistoryItem;
import unnamed.RouteHolder;

/**
 * The route screens as a user reaches them at 480x800: places picked on the route page, plans by
 * walking, bus and car with their maps and detail lists, and the history of each mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

    /**
     * Set by open or by the test itself. Helpers such as top, find and frame read it, so each test
     * must build the activity before calling them.
     */
    private MapFragmentActivity activity;

    @Before
    public void startServer() throws java.io.IOException {
        // Every test here reaches the route, search and geocoding answers through this server, so
        // it is started before each one.
        LocalServer.start();
    }

    private static POI place(String name, double lon, double lat) {
        return PoiFactory.createPoi(name, new GeoPoint(lon, lat));
    }

    /** The route page with its places, as a search page's route button opens it, and the plan it asks for. */
    private NodeFragment plan(RouteType type, POI start, POI end) throws InterruptedException {
        open(type, start, end);
        return waitFor(RouteResultFragment.class);
    }

    /**
     * Puts the route type and places into the extras under the keys the route page reads. The end
     * extra is left out when end is null. bundle_key_auto_route asks the page to plan at once.
     */
    private void open(RouteType type, POI start, POI end) {
        Intent intent = new Intent("com.route.entry");
        intent.putExtra("bundle_key_route_type", type);
        intent.putExtra("bundle_key_poi_start", start);
        if (end != null) {
            intent.putExtra("bundle_key_poi_end", end);
        }
        intent.putExtra("bundle_key_auto_route", true);
        activity = Robolectric.buildActivity(MapFragmentActivity.class, intent).setup().get();
    }

    /** Every car plan of these tests starts here. */
    private NodeFragment planCar(POI start, POI end) throws InterruptedException {
        // The navigation licence is granted before the car plan is requested, since the car route
        // request is refused without it.
        NaviEngine.grantLicence(RuntimeEnvironment.getApplication());
        return plan(RouteType.CAR, start, end);
    }

    /** Lets the server answer and the pages slide (a frame drawn) until the page is on top (at most five seconds). */
    private NodeFragment waitFor(Class<? extends NodeFragment> page) throws InterruptedException {
        // Up to 100 rounds, each with a 50 ms sleep and 100 ms of looper time, so that both server
        // replies and timed page transitions get to run.
        for (int i = 0; i < 100 && !page.isInstance(top()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One more settle after the page arrives lets it finish before callers look at or tap its
        // views.
        frame();
        // The failure message carries the top page and the latest toast, which shows where the
        // flow stopped and what the app reported.
        assertTrue(top() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), page.isInstance(top()));
        return top();
    }

    private void frame() {
        UserTap.settle(activity);
    }

    private NodeFragment top() {
        return activity.getFragmentContainer().getLastFragment();
    }

    private View find(int id) {
        return top().getView().findViewById(id);
    }

    /** A tap on a list's row, which the list hands to its item listener. */
    private static void tapRow(ListView list, int position) {
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position. For position 3 with position 1 as the first visible row, it
        // takes child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        UserTap.assertReachable(row);
        // performItemClick calls the item listener directly, with the reachability check standing
        // in for a real finger.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The route is drawn on the map, and no view of the page covers the middle of the screen. */
    private void assertRouteOverMap() throws Exception {
        // MapController keeps its map delegate in a private field, so reflection is needed to read
        // the drawn polylines.
        Field map = MapController.class.getDeclaredField("map");
        map.setAccessible(true);
        assertFalse(((MapDelegateImp) map.get(activity.getMapHolder().getMapController())).getPolylines().isEmpty());
        // No view of the page may be topmost at 240,400, which is the middle of the 480x800
        // screen.
        assertEquals(null, UserTap.topmostAt(top().getView(), 240, 400));
    }

    /** The points of each line drawn on the map. */
    private List<List<LatLng>> linesOnMap() throws Exception {
        // Copies each polyline's points, so the lines can be compared after the map changes.
        Field map = MapController.class.getDeclaredField("map");
        map.setAccessible(true);
        List<List<LatLng>> lines = new ArrayList<>();
        for (Polyline line : ((MapDelegateImp) map.get(activity.getMapHolder().getMapController())).getPolylines()) {
            lines.add(line.getPoints());
        }
        return lines;
    }

    private static void assertShown(View label) {
        // isShown alone passes for a view of zero size, so the width and height are checked as
        // well.
        assertTrue(label.isShown() && label.getWidth() > 0 && label.getHeight() > 0);
    }

    private static String lonLat(POI poi) {
        // Rounds to four decimals, longitude first: 116.41070 and 39.91390 print as
        // 116.4107,39.9139, the form the tests compare against.
        return String.format("%.4f,%.4f", poi.getPoint().getLongitude(), poi.getPoint().getLatitude());
    }

    @Test
    public void placesPickedFromTipsMyLocationAndTheMap() throws Exception {
        LocationProvider.instance.release(); // an earlier test's activity, never destroyed, holds the locator
        activity = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.41070);
        fix.setLatitude(39.91390);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        waitFor(FirstFragment.class);
        // The fix is sent once the home page is on top. Both the tip's distance and the later
        // my-location start are measured from this point, 116.4107,39.9139.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        UserTap.tap(find(R.id.tab_route));
        waitFor(RouteFragment.class);
        UserTap.tap(find(R.id.layout_foot_new));
        frame();
        View panel = find(R.id.route_fragment_content);

        // the end from the tips of the place search page
        UserTap.tap(panel.findViewById(R.id.to_keyword));
        View search = waitFor(SearchCallbackFragment.class).getView();
        UserTap.assertReachable(search.findViewById(R.id.mylocation)); // before anything is typed
        EditText box = search.findViewById(R.id.search_text);
        box.requestFocus(); // the finger on the box
        box.setText("天安门");
        // Tips appear as rows in the history container and are told apart only by their text.
        ViewGroup rows = search.findViewById(R.id.search_his_container);
        View tip = null;
        // Up to 100 rounds, each with 300 ms of looper time and a 20 ms sleep for the server
        // thread, until a row reads 天安门.
        for (int i = 0; i < 100 && tip == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
            for (int r = 0; r < rows.getChildCount(); r++) {
                TextView name = rows.getChildAt(r).findViewById(R.id.text);
                if (name != null && "天安门".equals(name.getText().toString())) tip = rows.getChildAt(r);
            }
        }
        TextView distance = tip.findViewById(R.id.distance); // how far the place is from the fix
        assertShown(distance);
        // The distance is between the fix and the tip's place, which the end check below shows is
        // at 116.3975,39.9087.
        assertEquals("1.2公里", distance.getText().toString());
        UserTap.assertReachable(search.findViewById(R.id.btn_search)); // 搜索 while text is in the box
        UserTap.tap(tip.findViewById(R.id.main_content_rl));
        waitFor(RouteResultFragment.class);
        assertEquals("116.3975,39.9087", lonLat(RouteHolder.endPOI));

        // the start from the map, moved to another place before 完成
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(RouteFragment.class);
        UserTap.tap(panel.findViewById(R.id.from_keyword));
        waitFor(SearchCallbackFragment.class);
        // the picked place is in the history, which the clear button takes away
        ViewGroup history = (ViewGroup) find(R.id.search_his_container);
        // Waits up to 50 rounds for the history to load; the same polling then waits for it to
        // empty after clean_history.
        for (int i = 0; i < 50 && history.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(history.getChildCount() > 0);
        UserTap.tap(find(R.id.clean_history));
        for (int i = 0; i < 50 && history.getChildCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, history.getChildCount());
        UserTap.tap(find(R.id.mappoint));
        waitFor(SelectPoiFromMapFragment.class);
        // Moving the camera chooses the new place. While the address text starts with 正在 its
        // lookup is still pending, and the loop waits for up to 100 rounds of 50 ms.
        activity.getMapHolder().getMapController().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9050, 116.4000)));
        TextView address = (TextView) find(R.id.text_name);
        for (int i = 0; i < 100 && address.getText().toString().startsWith("正在"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertShown(find(R.id.title_text_name));
        assertShown(address);
        UserTap.tap(find(R.id.doconfirmmappoint));
        waitFor(RouteResultFragment.class);
        // The start is the camera's new centre, 116.4000,39.9050, and not the fix.
        assertEquals("116.4000,39.9050", lonLat(RouteHolder.startPOI));

        // the start back at my location
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(RouteFragment.class);
        UserTap.tap(panel.findViewById(R.id.from_keyword));
        waitFor(SearchCallbackFragment.class);
        UserTap.tap(find(R.id.mylocation));
        waitFor(RouteResultFragment.class);
        // The my-location entry hands back the fix's own point.
        assertEquals("116.4107,39.9139", lonLat(RouteHolder.startPOI));
    }

    @Test
    public void walkShowsItsRouteOverTheMapAndItsSteps() throws Exception {
        plan(RouteType.ONFOOT, place("王府井百货大楼", 116.41070, 39.91390), place("全聚德烤鸭店", 116.41230, 39.91470));
        assertRouteOverMap();
        TextView summary = (TextView) find(R.id.walk_footer_main_des);
        // The walk footer's summary starts with 步行, and its parent is the view that is tapped to
        // open the steps.
        assertTrue(summary.getText().toString().startsWith("步行"));
        UserTap.tap((View) summary.getParent());
        waitFor(RouteFootResultDetailFragment.class);
        ListView steps = (ListView) find(R.id.walk_detail_List);
        // The last step row on screen must be reachable, so nothing covers the bottom of the list.
        UserTap.assertReachable(steps.getChildAt(steps.getChildCount() - 1));
    }

    @Test
    public void walkRoutesPushedToTheEngineKeepTheirOwnLengths() throws Exception {
        RouteFootResultData walk = new RouteFootResultData();
        walk.setFromPOI(place("王府井百货大楼", 116.41070, 39.91390));
        walk.setToPOI(place("全聚德烤鸭店", 116.41230, 39.91470));
        // Both routes share this step text and differ only in the length that closes it: 180 for
        // id 1 and 240 for id 2.
        String step = "\"strategy\":0,\"steps\":[{\"coords\":[[116.41070,39.91390],[116.41230,39.91470]],\"time\":150,\"length\":";
        String routes = "{\"status\":0,\"routes\":[{\"id\":1," + step + "180}]},{\"id\":2," + step + "240}]}]}";
        // parseData reports success as true for a status 0 reply with two routes.
        assertTrue(walk.parseData(routes.getBytes("UTF-8")));
        // Each path's pathlength comes from its own route's step length.
        assertEquals(180, walk.getOnFootPlanResult().onFootNaviPaths[0].pathlength);
        assertEquals(240, walk.getOnFootPlanResult().onFootNaviPaths[1].pathlength); // the second route, not a copy of the first
    }

    @Test
    public void busPlanShowsItsLinesRouteStepsAndRecommendations() throws Exception {
        plan(RouteType.BUS, place("西单", 116.37450, 39.90720), place("北京站", 116.42850, 39.90450));
        ListView plans = (ListView) find(R.id.result_listview);
        // The first child of a plan row's main_des group is the label with that plan's first line
        // name.
        TextView line = (TextView) ((ViewGroup) plans.getChildAt(0).findViewById(R.id.main_des)).getChildAt(0);
        assertEquals("1路", line.getText().toString()); // the service's "1(西单路口东-北京站口东)"

        // Opening the first plan shows its route on the map page.
        tapRow(plans, 0);
        waitFor(RouteBusResultMapFragment.class);
        assertRouteOverMap();
        android.support.v4.view.ViewPager footer = (android.support.v4.view.ViewPager) find(R.id.footer_viewpager);
        assertEquals(plans.getAdapter().getCount(), footer.getAdapter().getCount()); // a page for each plan
        UserTap.tap(find(R.id.map_line_detail_layout));
        waitFor(RouteBusResultDetailFragment.class);
        ListView steps = (ListView) find(R.id.bus_detail_List);
        // Tapping a step's name opens the step browser, which starts on the page for the start
        // place.
        UserTap.tap(steps.getChildAt(1).findViewById(R.id.mine_name_text));
        waitFor(RouteBusResultBrowerFragment.class);
        android.support.v4.view.ViewPager browser = (android.support.v4.view.ViewPager) find(R.id.bus_browser_horizontal_pager);
        assertEquals("从 西单 出发", current(browser));
        // Right-button taps move one page at a time until the button hides on the last page.
        while (find(R.id.bus_browser_right_btn).isShown()) {
            UserTap.tap(find(R.id.bus_browser_right_btn));
            frame();
        }
        assertEquals("到达 北京站", current(browser));

        // 推荐 opens the list of orders at the first tap
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(RouteResultFragment.class);
        UserTap.tap(find(R.id.fromto_filter_method_layout));
        frame();
        // The list of orders opens at the first tap, and its last row must be reachable.
        ListView orders = (ListView) find(R.id.fromto_recommend_route_list);
        UserTap.assertReachable(orders.getChildAt(orders.getChildCount() - 1));
    }

    @Test
    public void busMapFooterSwipeShowsTheOtherPlan() throws Exception {
        plan(RouteType.BUS, place("国家博物馆", 116.40140, 39.90510), place("王府井百货大楼", 116.41070, 39.91390));
        ListView plans = (ListView) find(R.id.result_listview);
        // The second plan's line name is read from the list before leaving it, then compared with
        // the footer after the swipe.
        String second = ((TextView) ((ViewGroup) plans.getChildAt(1).findViewById(R.id.main_des)).getChildAt(0)).getText().toString();
        tapRow(plans, 0);
        waitFor(RouteBusResultMapFragment.class);
        // The first plan's lines are kept for comparison after the swipe.
        List<List<LatLng>> first = linesOnMap();
        ((android.support.v4.view.ViewPager) find(R.id.footer_viewpager)).setCurrentItem(1); // swiped to the second plan
        frame();
        // The footer's second radio button follows the pager to its new page.
        assertTrue(((RadioButton) ((ViewGroup) find(R.id.fromto_bus_footer_layout)).getChildAt(1)).isChecked());
        // The first plan's lines must no longer all be on the map after the swipe.
        assertFalse(linesOnMap().containsAll(first)); // the second plan's route replaces the first's
        assertEquals(second, ((TextView) find(R.id.line_name)).getText().toString());
    }

    private static String current(android.support.v4.view.ViewPager pager) {
        // The page whose left edge equals the pager's scroll offset is the one on screen. Null
        // comes back when no page lines up, for example in the middle of a scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.bus_browser_main_des)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void carShowsItsRouteAndDetailThenGoesBackToTheMap() throws Exception {
        planCar(place("西单", 116.37450, 39.90720), place("北京站", 116.42850, 39.90450));
        assertRouteOverMap();
        TextView length = (TextView) find(R.id.tv_lengthdes); // each route's tab shows its length
        assertTrue(length.getText().toString().contains("公里"));
        UserTap.tap(find(R.id.car_navi_detail_layout));
        waitFor(RouteCarResultDetailFragment.class);
        ListView steps = (ListView) find(R.id.car_detail_List);
        // Row 1 of the car steps must be reachable, so the list is not covered.
        UserTap.assertReachable(steps.getChildAt(1));
        // a group row reused for a group without steps keeps none of the former group's steps
        ArrayList<RouteHighlightText> groups = new ArrayList<RouteHighlightText>();
        groups.add(new RouteHighlightText());
        groups.add(new RouteHighlightText());
        // Both groups get type 4, so the row built for the first one can be reused for the second.
        // Only the first group has a sub-item.
        groups.get(0).type = groups.get(1).type = 4;
        groups.get(0).subItems.add(new RouteHighlightText.HighlightEx());
        CarDetailAdapter adapter = new CarDetailAdapter(activity, groups);
        View row = adapter.getView(0, null, steps);
        // The row built for group 0 is passed as convertView for group 1, so the assertion checks
        // what the reused row keeps.
        adapter.getView(1, row, steps);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.station_list_layout)).getChildCount());

        // Backs out through the detail, result and route pages to the home map. The car detail
        // page uses title_btn_left_new, the others title_btn_left.
        UserTap.tap(find(R.id.title_btn_left_new));
        waitFor(RouteResultFragment.class);
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(RouteFragment.class);
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(FirstFragment.class);
    }

    @Test
    public void historyKeepsOneRowPerModeAndReopens() throws Exception {
        plan(RouteType.BUS, place("西单", 116.37450, 39.90720), place("北京站", 116.42850, 39.90450));
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(RouteFragment.class);
        UserTap.tap(find(R.id.layout_foot_new));
        frame();
        UserTap.tap(find(R.id.start_search));
        waitFor(RouteResultFragment.class);
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(RouteFragment.class);
        ListView history = (ListView) find(R.id.route_fragment_history);
        // Header rows come before the adapter's items, so the newest history item sits at the
        // header count.
        int row = history.getHeaderViewsCount();
        // The bus plan from 西单 to 北京站 is the first history row of its mode.
        assertEquals("西单→北京站", ((RouteHistoryItem) history.getItemAtPosition(row)).getName());

        // the walk panel's swap is what gets walked
        UserTap.tap(find(R.id.route_fragment_content).findViewById(R.id.right_action));
        frame();
        UserTap.tap(find(R.id.start_search));
        waitFor(RouteResultFragment.class);
        UserTap.tap(find(R.id.title_btn_left));
        waitFor(RouteFragment.class);
        // After the swap, the walk plan is stored with the places reversed and takes the first
        // walk row.
        assertEquals("北京站→西单", ((RouteHistoryItem) history.getItemAtPosition(row)).getName());

        UserTap.tap(find(R.id.layout_bus_new));
        frame();
        // Switching to the bus tab shows the bus history, whose first row still keeps the earlier
        // order.
        assertEquals("西单→北京站", ((RouteHistoryItem) history.getItemAtPosition(row)).getName());
        tapRow(history, row);
        // Tapping the row plans again, and the result page shows a bus result as its first child
        // fragment.
        assertTrue(waitFor(RouteResultFragment.class).getChildFragmentManager().getFragments().get(0)
                instanceof RouteBusResultFragment);
    }

    @Test
    public void noEndPlaceStaysOnTheRoutePage() throws Exception {
        // No end extra is put, so the automatic plan has only a start.
        open(RouteType.ONFOOT, place("王府井百货大楼", 116.41070, 39.91390), null);
        waitFor(RouteFragment.class);
        // Half a second more, plus a settle, gives any late plan time to replace the route page;
        // the page must still be on top afterwards.
        Thread.sleep(500);
        frame();
        assertTrue(top() instanceof RouteFragment);
    }
}
