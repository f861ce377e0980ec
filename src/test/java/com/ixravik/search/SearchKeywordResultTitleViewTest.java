/*
 * Checks that the search result title view reports taps on its children to its listener in the
 * right order, and that it keeps the keyword set on it. Each listener method appends a fixed tag
 * to a list. The view is placed in an activity before any tap, and the toggle child is tapped once
 * before and once after setActive(true). The recorded order is then compared as a single string.
 */
package com.ixravik.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixravik.map.UserTap;
import com.ixravik.search.view.SearchKeywordResultTitleView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchKeywordResultTitleViewTest {

    @Test
    public void theSwitchGoesToTheListFromTheMapAndToTheMapFromTheList() {
        SearchKeywordResultTitleView title = new SearchKeywordResultTitleView(RuntimeEnvironment.getApplication());
        // Each callback appends only its tag and ignores its boolean argument, so the list's
        // toString shows the order of the callbacks and nothing else.
        final List<String> calls = new ArrayList<String>();
        title.setOnSearchKeywordResultTitleViewListener(new SearchKeywordResultTitleView.OnSearchKeywordResultTitleViewListener() {
            @Override
            public void onBackClick() {
                calls.add("back");
            }

            @Override
            public void onSearchClick() {
                calls.add("search");
            }

            @Override
            public void onListClick(boolean isPoiType) {
                calls.add("list");
            }

            @Override
            public void onMapClick(boolean isFilter) {
                calls.add("map");
            }
        });
        title.setKeyword("天安门");
        // Attaching the view to an activity and idling the main looper lets queued layout work run
        // before the taps are sent.
        Robolectric.setupActivity(Activity.class).setContentView(title);
        ShadowLooper.idleMainLooper();
        // Children are found by index: 0 is tapped as back, 1 is a group whose first child starts
        // the search, and 2 is the list/map toggle. Reordering the view's children breaks these
        // lookups.
        ViewGroup searchBar = (ViewGroup) title.getChildAt(1);
        UserTap.tap(searchBar.getChildAt(0));
        UserTap.tap(title.getChildAt(2));
        // The same child is tapped before and after this call, and the expected order is "list"
        // then "map", so the active flag decides which callback the toggle fires.
        title.setActive(true);
        UserTap.tap(title.getChildAt(2));
        UserTap.tap(title.getChildAt(0));
        assertEquals("[search, list, map, back]", calls.toString());
        assertEquals("天安门", title.getKeyword().toString());
    }
}
