/*
 * Runs a nearby category search with three categories joined by "|" against the local server. It
 * waits for the listener's answer, then checks the result code and the ids of the POIs returned,
 * in order.
 */
package com.ixravik.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qualelin.api.services.poisearch.ComplexSearch;
import com.qualelin.api.services.poisearch.ComplexSearchResult;
import com.qualelin.api.services.poisearch.PoiItem;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A nearby category search sends its categories joined with "|", as the category grid holds them. */
@RunWith(RobolectricTestRunner.class)
public class CategorySearchTest {

    @Test
    public void anyOfTheJoinedCategoriesMatches() throws Exception {
        LocalServer.start();
        // Slot 0 takes the result and slot 1 the code; the wait below watches only slot 1, which
        // the listener sets along with slot 0.
        final Object[] got = new Object[2];
        ComplexSearch search = new ComplexSearch(RuntimeEnvironment.getApplication());
        search.setSearchListener((result, code) -> {
            got[0] = result;
            got[1] = code;
        });
        ComplexSearch.Query query = new ComplexSearch.Query();
        query.setType("中餐厅|快餐厅|宾馆酒店");
        query.setRegion("北京");
        query.setDatasource("poi");
        search.setQuery(query);
        search.searchDataAsyn();
        long end = System.currentTimeMillis() + 10000;
        // The listener answers on the main looper, which runs only when idled here, so the loop
        // idles it every 5 ms until the code arrives or 10 seconds pass.
        while (got[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // On a timeout the code is still null, so this assertion fails before the cast below.
        assertEquals(0, got[1]);
        List<String> names = new ArrayList<String>();
        for (PoiItem item : ((ComplexSearchResult) got[0]).getPoiItems()) {
            names.add(item.getPoiId());
        }
        // Ids are compared through the list's toString, so their order matters as well as the set.
        assertEquals("[B0002, B0003, B0004, B0008]", names.toString());
    }
}
