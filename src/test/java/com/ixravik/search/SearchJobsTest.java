package com.ixravik.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.search.fragment.BusLineToMapFragment;
import com.ixravik.search.fragment.ComplexSearchResultListFragment;
import com.ixravik.search.fragment.PoidetailFragment;
import com.ixravik.search.fragment.SearchFragment;
import com.ixravik.search.fragment.SearchResultMapFragment;
import com.ixravik.search.nearby.fragment.NearbyFragment;
import com.ixravik.search.view.SearchKeywordResultTitleView;
import com.nordafen.library.container.NodeFragment;
import com.qualelin.api.maps.overlay.BaseRouteOverlay;
import com.qualelin.api.services.busline.BusLineItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.LocationProvider;

/** The search pages as the map screen opens them, from its search box, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private MapFragmentActivity map;

    private NodeFragment top() {
        return map.getFragmentContainer().getLastFragment();
    }

    /** Lets the server answer until a page of the given class is on top. */
    private NodeFragment waitFor(Class<?> page) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!page.isInstance(top()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(top().getClass().getName(), page.isInstance(top()));
        return top();
    }

    /** The map screen opened by the search button's action, then a keyword typed and searched. */
    private NodeFragment search(String keyword) throws Exception {
        LocalServer.start();
        Intent intent = new Intent("com.search.Search");
        intent.setClass(RuntimeEnvironment.getApplication(), MapFragmentActivity.class);
        map = Robolectric.buildActivity(MapFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View page = waitFor(SearchFragment.class).getView();
        ((EditText) page.findViewById(R.id.search_text)).setText(keyword);
        page.findViewById(R.id.btn_search).performClick();
        return top();
    }

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The result list: the map page's switch button, the last child of its title bar. */
    private ListView openList() throws Exception {
        SearchKeywordResultTitleView title = top().getView().findViewById(R.id.mapTopInteractiveView);
        title.getChildAt(title.getChildCount() - 1).performClick();
        NodeFragment list = waitFor(ComplexSearchResultListFragment.class);
        return (ListView) field(list, ComplexSearchResultListFragment.class, "resultListView");
    }

    @Test
    public void keywordFromTheSearchBoxShowsMarkersAndList() throws Exception {
        search("王府井");
        NodeFragment result = waitFor(SearchResultMapFragment.class);
        List<?> markers = (List<?>) field(result, SearchResultMapFragment.class, "markerList");
        ViewPager cards = result.getView().findViewById(R.id.search_result_map_pager);
        assertFalse(markers.isEmpty());
        assertEquals(markers.size(), cards.getAdapter().getCount());

        openList();
        Adapter rows = (Adapter) field(top(), ComplexSearchResultListFragment.class, "resultAdapter");
        assertEquals(markers.size(), rows.getCount());
    }

    /** The names that the search page's history/tips rows show. */
    private static List<String> rowNames(LinearLayout rows) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.text);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** A keyword searched once is offered again as history; typing asks the server for tips. */
    @Test
    public void searchedKeywordComesBackAsHistoryAndTypingShowsTips() throws Exception {
        search("王府井");
        waitFor(SearchResultMapFragment.class);
        LocationProvider.startIntent(new Intent("com.search.Search"));
        View page = waitFor(SearchFragment.class).getView();
        LinearLayout rows = page.findViewById(R.id.search_his_container);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rowNames(rows).toString(), rowNames(rows).contains("王府井"));

        EditText box = page.findViewById(R.id.search_text);
        box.requestFocus();
        box.setText("王府井百");
        for (int i = 0; i < 100 && !rowNames(rows).contains("王府井百货大楼"); i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(rowNames(rows).toString(), rowNames(rows).contains("王府井百货大楼"));
    }

    /** The home map's my-location bubble: its nearby button opens the nearby page, whose food icon searches around. */
    @Test
    public void nearbyFromMyLocationSearchesTheCategoryAround() throws Exception {
        LocalServer.start();
        map = Robolectric.buildActivity(MapFragmentActivity.class).setup().get();
        View home = waitFor(FirstFragment.class).getView();
        map.getMapHolder().getGpsController().animToGPSLocationCenter();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.search_around).performClick();
        GridView icons = waitFor(NearbyFragment.class).getView().findViewById(R.id.around_icon_grid);
        icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
        NodeFragment result = waitFor(SearchResultMapFragment.class);
        assertFalse(((List<?>) field(result, SearchResultMapFragment.class, "markerList")).isEmpty());
    }

    @Test
    public void detailPageShowsThePickedPoi() throws Exception {
        search("王府井");
        waitFor(SearchResultMapFragment.class);
        ListView list = openList();
        ListAdapter rows = list.getAdapter();
        int row = 0;
        while (!(rows.getItem(row) instanceof com.qualelin.api.services.poisearch.PoiItem)) row++;
        String name = ((com.qualelin.api.services.poisearch.PoiItem) rows.getItem(row)).getTitle();
        View item = rows.getView(row, null, list);
        item.findViewById(R.id.btn_to_detail).performClick();
        NodeFragment detail = waitFor(PoidetailFragment.class);
        assertEquals(name, ((TextView) detail.getView().findViewById(R.id.poiName)).getText().toString());
    }

    @Test
    public void busLineFromTheListIsDrawnOnTheMap() throws Exception {
        search("1路");
        NodeFragment result = waitFor(ComplexSearchResultListFragment.class);
        ListView list = (ListView) field(result, ComplexSearchResultListFragment.class, "resultListView");
        ListAdapter rows = list.getAdapter();
        int row = 0;
        while (!(rows.getItem(row) instanceof BusLineItem)) row++;
        BusLineItem line = (BusLineItem) rows.getItem(row);
        rows.getView(row, null, list).findViewById(R.id.main_layout1).performClick();
        NodeFragment page = waitFor(BusLineToMapFragment.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BaseRouteOverlay overlay = (BaseRouteOverlay) field(page, BusLineToMapFragment.class, "busLineOverlay");
        List<?> stations = (List<?>) field(overlay, BaseRouteOverlay.class, "stationMarkers");
        List<?> lines = (List<?>) field(overlay, BaseRouteOverlay.class, "allPolyLines");
        assertEquals(line.getBusStations().size(), stations.size());
        assertEquals(1, lines.size());
    }

    @Test
    public void emptyKeywordIsRefusedWithAToast() throws Exception {
        NodeFragment page = search("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page instanceof SearchFragment);
        assertSame(page, top());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.act_search_error_searchcontempty),
                ShadowToast.getTextOfLatestToast());
    }
}
