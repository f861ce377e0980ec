package com.ixravik.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.search.fragment.BusLineToMapFragment;
import com.ixravik.search.fragment.ComplexSearchResultListFragment;
import com.ixravik.search.fragment.PoidetailFragment;
import com.ixravik.search.fragment.SearchCategoryFromTipFragment;
import com.ixravik.search.fragment.SearchFragment;
import com.ixravik.search.fragment.SearchFromArroundFragment;
import com.ixravik.search.fragment.SearchResultMapFragment;
import com.ixravik.search.nearby.fragment.AroundSearchFromMoreFragment;
import com.ixravik.search.nearby.fragment.NearbyFragment;
import com.nordafen.library.container.NodeFragment;
import com.qualelin.api.mapcore.MapDelegateImp;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.overlay.BaseRouteOverlay;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.LocationProvider;

/** The search pages as a user reaches them at 480x800 from the map's search box, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private MapFragmentActivity map;

    private NodeFragment top() {
        return map.getFragmentContainer().getLastFragment();
    }

    /** Time passes and the screen draws a frame (a page slides in as the frames are drawn). */
    private void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        frame(map.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
    }

    /** What drawing a frame does for scrolling views: each moves on by the time passed. */
    private static void frame(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Lets the server answer and the screen draw until the condition holds. */
    private void waitUntil(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
        idle(300);
        idle(300);
    }

    private NodeFragment waitFor(Class<?> page) throws Exception {
        waitUntil(page.getName() + " on top, not " + top().getClass().getName(), () -> page.isInstance(top()));
        return top();
    }

    private void tap(View view) {
        UserTap.tap(view);
        idle(300);
    }

    /** A finger on the window at (x, y): whatever view is on top there takes it. */
    private void touch(int x, int y) {
        View root = map.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** A view that takes no click of its own (a grid cell, a text box): shown, with a size, touched at its centre. */
    private void touch(View view) {
        assertTrue(view + " is shown with a size", view != null && view.isShown() && view.getHeight() > 0 && view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private void touchItem(AdapterView<?> grid, int position) {
        touch(grid.getChildAt(position - grid.getFirstVisiblePosition()));
    }

    /** A marker on the shared map, touched at the centre of its icon. */
    private void touchMarker(Marker marker) throws Exception {
        MapDelegateImp core = sharedMap();
        int[] box = core.getMarkerBox(marker);
        int[] at = new int[2];
        map.findViewById(R.id.basemap_lmap).getLocationInWindow(at);
        touch(at[0] + (box[0] + box[2]) / 2, at[1] + (box[1] + box[3]) / 2);
    }

    private int markersOnTheMap() throws Exception {
        return sharedMap().getMarkers().size();
    }

    /** The map that all pages draw on. */
    private MapDelegateImp sharedMap() throws Exception {
        return (MapDelegateImp) field(map.getMapHolder().getMapController(), MapController.class, "map");
    }

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The map screen, then the search page from its search box. */
    private View searchPage() throws Exception {
        LocalServer.start();
        map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        tap(waitFor(FirstFragment.class).getView().findViewById(R.id.btn_search));
        return waitFor(SearchFragment.class).getView();
    }

    /**
     * Types key by key, each after the server has answered the tips of the key before (they come on
     * threads of their own, in any order); after each key the box keeps its width and its focus.
     */
    private void type(View page, String text) throws Exception {
        EditText box = page.findViewById(R.id.search_text);
        touch(box);
        for (char key : text.toCharArray()) {
            box.append(String.valueOf(key));
            idle(300);
            waitUntil("tips answered", () -> !page.findViewById(R.id.input_progressbar).isShown());
            assertTrue(box.isShown() && box.getWidth() > 0 && box.isFocused());
        }
    }

    /** Types and presses 搜索. */
    private void search(View page, String keyword) throws Exception {
        type(page, keyword);
        tap(page.findViewById(R.id.btn_search));
    }

    /** The names of the tips or history rows, each row reachable and its name with a width. */
    private static List<String> rowNames(LinearLayout rows) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.text);
            if (name != null && rows.getChildAt(i).findViewById(R.id.main_content_rl) != null && name.getWidth() > 0) {
                UserTap.assertReachable(rows.getChildAt(i).findViewById(R.id.main_content_rl));
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private View tipRow(LinearLayout rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.text);
            if (text != null && name.equals(text.getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.main_content_rl);
            }
        }
        throw new AssertionError(name);
    }

    /** The switch between the result map and list: the last child of the page's title bar. */
    private NodeFragment switchPage(Class<?> to) throws Exception {
        ViewGroup title = top().getView().findViewById(R.id.mapTopInteractiveView);
        tap(title.getChildAt(title.getChildCount() - 1));
        return waitFor(to);
    }

    /** The back button of the page on top: its title_btn_left, or the first child of its title bar. */
    private void back() {
        View back = top().getView().findViewById(R.id.title_btn_left);
        if (back == null) back = ((ViewGroup) top().getView().findViewById(R.id.mapTopInteractiveView)).getChildAt(0);
        tap(back);
    }

    /** The row of the result list that holds an item of the class, scrolled into view. */
    private View listRow(Class<?> item) throws Exception {
        ListView list = (ListView) field(top(), ComplexSearchResultListFragment.class, "resultListView");
        int row = 0;
        while (!item.isInstance(list.getAdapter().getItem(row))) row++;
        list.setSelection(row);
        idle(300);
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** The card shown in the result map page's pager. */
    private View card(ViewPager cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.getLeft() - cards.getScrollX() == 0) return card;
        }
        throw new AssertionError("no card shown");
    }

    @Test
    public void typedKeywordGivesTipsAndHistoryThenResultsOnTheMapAndInTheList() throws Exception {
        View page = searchPage();
        LinearLayout rows = page.findViewById(R.id.search_his_container);
        type(page, "王府井百");
        waitUntil("tips of the last key", () -> rowNames(rows).equals(List.of("王府井百货大楼")));
        ((EditText) page.findViewById(R.id.search_text)).getText().delete(3, 4);
        waitUntil("tips again", () -> rowNames(rows).contains("王府井") && rowNames(rows).contains("王府井百货大楼"));
        tap(page.findViewById(R.id.btn_search));

        NodeFragment result = waitFor(SearchResultMapFragment.class);
        List<Marker> markers = (List<Marker>) field(result, SearchResultMapFragment.class, "markerList");
        ViewPager cards = result.getView().findViewById(R.id.search_result_map_pager);
        assertEquals(5, markers.size());
        assertEquals(5, cards.getAdapter().getCount());
        touchMarker(markers.get(2));
        assertEquals(2, cards.getCurrentItem());
        String name = ((TextView) card(cards).findViewById(R.id.text_name)).getText().toString();
        tap(card(cards).findViewById(R.id.detail_btn_toggle));
        NodeFragment detail = waitFor(PoidetailFragment.class);
        assertEquals(name, "3." + ((TextView) detail.getView().findViewById(R.id.poiName)).getText());
        back();
        waitFor(SearchResultMapFragment.class);

        // to the list and back: the map shows this page's markers only, once
        NodeFragment list = switchPage(ComplexSearchResultListFragment.class);
        assertEquals(5, ((Adapter) field(list, ComplexSearchResultListFragment.class, "resultAdapter")).getCount());
        switchPage(SearchResultMapFragment.class);
        assertEquals(5, markersOnTheMap());

        back();
        waitFor(ComplexSearchResultListFragment.class);
        back();
        waitFor(SearchFragment.class);
        tap(page.findViewById(R.id.search_clear));
        waitUntil("history", () -> rowNames(rows).contains("王府井"));
    }

    @Test
    public void busStopDetailListsItsLinesAndALineOpensOnTheMap() throws Exception {
        search(searchPage(), "王府井");
        NodeFragment result = waitFor(SearchResultMapFragment.class);
        ViewPager cards = result.getView().findViewById(R.id.search_result_map_pager);
        tap(card(cards).findViewById(R.id.detail_btn_toggle));
        View detail = waitFor(PoidetailFragment.class).getView();
        assertEquals("王府井", ((TextView) detail.findViewById(R.id.poiName)).getText().toString());
        LinearLayout lines = detail.findViewById(R.id.busline_data_container);
        assertEquals("1路", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_buslineName)).getText().toString());
        tap(lines.getChildAt(0));
        NodeFragment line = waitFor(BusLineToMapFragment.class);
        BaseRouteOverlay overlay = (BaseRouteOverlay) field(line, BusLineToMapFragment.class, "busLineOverlay");
        assertEquals(6, ((List<?>) field(overlay, BaseRouteOverlay.class, "stationMarkers")).size());
        // the overview shows first and last bus and fare; a stop's page, opened by its marker, searches around it
        ViewPager stops = line.getView().findViewById(R.id.horizontal_pager);
        View fare = card(stops).findViewById(R.id.busline_station_price_textview);
        assertTrue(fare.isShown() && fare.getWidth() > 0 && fare.getHeight() > 0);
        List<Marker> drawn = new ArrayList<Marker>((List<Marker>) field(overlay, BaseRouteOverlay.class, "stationMarkers"));
        touchMarker(drawn.get(1));
        tap(card(stops).findViewById(R.id.busline_search_around));
        waitFor(SearchCategoryFromTipFragment.class);
        back();
        waitFor(BusLineToMapFragment.class);
        // the resumed page draws the line again in place of the first drawing, and leaving it takes the line off the map
        MapDelegateImp core = sharedMap();
        List<Marker> again = (List<Marker>) field(field(line, BusLineToMapFragment.class, "busLineOverlay"), BaseRouteOverlay.class, "stationMarkers");
        assertTrue(core.getMarkers().containsAll(again) && Collections.disjoint(drawn, core.getMarkers()));
        drawn.addAll(again);

        back();
        waitFor(PoidetailFragment.class);
        assertTrue(Collections.disjoint(drawn, core.getMarkers()));
        back();
        waitFor(SearchResultMapFragment.class);
        switchPage(ComplexSearchResultListFragment.class);
        tap(listRow(BusStationItem.class).findViewById(R.id.btn_to_detail));
        detail = waitFor(PoidetailFragment.class).getView();
        lines = detail.findViewById(R.id.busline_data_container);
        assertEquals(2, lines.getChildCount());
        assertEquals("103路", ((TextView) lines.getChildAt(1).findViewById(R.id.tv_buslineName)).getText().toString());
    }

    @Test
    public void busLineFromTheListOrFromATipOfAnotherCityIsDrawnOnTheMap() throws Exception {
        View page = searchPage();
        search(page, "1路");
        waitFor(ComplexSearchResultListFragment.class);
        tap(listRow(BusLineItem.class).findViewById(R.id.main_layout1));
        NodeFragment line = waitFor(BusLineToMapFragment.class);
        BaseRouteOverlay overlay = (BaseRouteOverlay) field(line, BusLineToMapFragment.class, "busLineOverlay");
        assertEquals(6, ((List<?>) field(overlay, BaseRouteOverlay.class, "stationMarkers")).size());
        assertEquals(1, ((List<?>) field(overlay, BaseRouteOverlay.class, "allPolyLines")).size());

        back();
        waitFor(ComplexSearchResultListFragment.class);
        back();
        waitFor(SearchFragment.class);
        tap(page.findViewById(R.id.search_clear));
        type(page, "20路");
        LinearLayout rows = page.findViewById(R.id.search_his_container);
        waitUntil("a tip of Shanghai", () -> rowNames(rows).contains("20路(南京东路-豫园)"));
        tap(tipRow(rows, "20路(南京东路-豫园)"));
        line = waitFor(BusLineToMapFragment.class);
        overlay = (BaseRouteOverlay) field(line, BusLineToMapFragment.class, "busLineOverlay");
        assertEquals(2, ((List<?>) field(overlay, BaseRouteOverlay.class, "stationMarkers")).size());
    }

    /** The home map's my-location bubble: its nearby button opens the nearby page, whose grid searches around. */
    @Test
    public void nearbyGridFindsFoodAndStopsAround() throws Exception {
        LocalServer.start();
        LocationProvider.instance.release(); // an earlier test's activity, never destroyed, holds the locator
        map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        View home = waitFor(FirstFragment.class).getView();
        map.getMapHolder().getGpsController().animToGPSLocationCenter();
        idle(300);
        // my location has no address within a few km: the bubble keeps its plain title
        TextView place = home.findViewById(R.id.text_name);
        waitUntil("the address looked up", () -> !"正在获取地址…".equals(place.getText().toString()));
        assertEquals(map.getString(R.string.select_point_from_map), place.getText().toString());
        tap(home.findViewById(R.id.search_around));
        AdapterView<?> icons = waitFor(NearbyFragment.class).getView().findViewById(R.id.around_icon_grid);
        touchItem(icons, 0);
        NodeFragment result = waitFor(SearchResultMapFragment.class);
        assertFalse(((List<?>) field(result, SearchResultMapFragment.class, "markerList")).isEmpty());
        back();
        waitFor(NearbyFragment.class);
        touchItem(icons, 6);
        result = waitFor(SearchResultMapFragment.class);
        assertFalse(((List<?>) field(result, SearchResultMapFragment.class, "markerList")).isEmpty());

        // the nearby page's search box: a keyword searched around
        back();
        tap(waitFor(NearbyFragment.class).getView().findViewById(R.id.tv_search));
        search(waitFor(SearchFromArroundFragment.class).getView(), "饭店");
        result = waitFor(SearchResultMapFragment.class);
        assertFalse(((List<?>) field(result, SearchResultMapFragment.class, "markerList")).isEmpty());
        // its search box again: the clear button takes the history away
        back();
        tap(waitFor(NearbyFragment.class).getView().findViewById(R.id.tv_search));
        View around = waitFor(SearchFromArroundFragment.class).getView();
        LinearLayout rows = around.findViewById(R.id.search_his_container);
        waitUntil("history", () -> rowNames(rows).contains("饭店"));
        tap(around.findViewById(R.id.clean_history));
        waitUntil("history cleared", () -> rowNames(rows).isEmpty());
    }

    /** Each category of the search page's grid shows and searches around; 更多 opens the other categories. */
    @Test
    public void everyCategoryOfTheSearchPageShowsAndSearches() throws Exception {
        searchPage();
        for (int i = 0; i < 8; i++) {
            AdapterView<?> grid = top().getView().findViewById(R.id.around_icon_grid);
            touchItem(grid, i);
            if (i == 7) {
                // 更多: the other categories by group, each of which searches too
                View more = waitFor(AroundSearchFromMoreFragment.class).getView();
                ViewGroup food = (ViewGroup) ((ViewGroup) more.findViewById(R.id.right_layout)).getChildAt(0);
                assertEquals("中餐", ((TextView) food.getChildAt(1).findViewById(R.id.item_tv)).getText().toString());
                tap(food.getChildAt(1));
                NodeFragment result = waitFor(SearchResultMapFragment.class);
                assertFalse(((List<?>) field(result, SearchResultMapFragment.class, "markerList")).isEmpty());
            } else {
                NodeFragment result = waitFor(SearchResultMapFragment.class);
                assertFalse(((List<?>) field(result, SearchResultMapFragment.class, "markerList")).isEmpty());
                back();
                waitFor(SearchFragment.class);
            }
        }
    }

    @Test
    public void aSearchWithoutResultSaysSo() throws Exception {
        View page = searchPage();
        search(page, "无此地");
        TextView tip = page.findViewById(R.id.tv_search_tip);
        waitUntil("no result", () -> tip.isShown() && tip.getWidth() > 0 && "暂无搜索结果".equals(tip.getText().toString()));
        assertSame(SearchFragment.class, top().getClass());
    }

    @Test
    public void blankKeywordIsRefusedWithAToast() throws Exception {
        View page = searchPage();
        search(page, " ");
        assertSame(page, top().getView());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.act_search_error_searchcontempty),
                ShadowToast.getTextOfLatestToast());
    }
}
