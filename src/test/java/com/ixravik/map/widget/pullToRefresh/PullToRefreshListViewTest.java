/*
 * Drives PullToRefreshListView with synthetic touch drags on a list laid out at 480x800, to check
 * when its refresh listener fires. In BOTH mode, a downward drag calls onPullDownToRefresh once
 * and shows the loading label in the header, and onRefreshComplete ends the refresh and hides the
 * header. After onFirstPage and setNeedRefreshing(false), another pull down adds no call. In
 * PULL_FROM_START mode an upward drag adds no call either. Listener calls are recorded in order in
 * one list, so each check compares the whole history so far.
 */
package com.ixravik.map.widget.pullToRefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Sends a DOWN, then five evenly spaced MOVEs 10 ms apart, then an UP at 100 ms. For a drag
     * from 100 to 600 the moves land at y 200, 300, 400, 500 and 600, so the list sees a gradual
     * drag rather than a jump. Every event has x 100.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingDownAtTheTopLoadsThePreviousPageOnlyWhenThereIsOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        activity.setContentView(list);
        // Measuring and laying out the list gives it 480x800 bounds before any touch, so the drag
        // coordinates fall inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        final List<String> calls = new ArrayList<String>();
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setPullDownLabels("下拉加载第1页", "松开加载第1页", "正在加载…");

        // The list starts at its first row, so this 500-pixel downward drag is a pull from the
        // top.
        drag(list, 100, 600);
        assertEquals("[down]", calls.toString());
        assertTrue(list.isRefreshing());
        assertEquals("正在加载…", list.headerLoadingLayout.getText().toString());
        // Ending the refresh from outside clears isRefreshing and hides the header.
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
        assertEquals(View.GONE, list.headerLoadingLayout.getVisibility());

        // the first page has no previous page: pulling down only shows the labels
        list.onFirstPage();
        list.setNeedRefreshing(false);
        drag(list, 100, 600);
        assertEquals("[down]", calls.toString());

        // pulling up from the end is off while only pulling from the start is allowed
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // This drag goes upward, from y 600 to 100, which in this mode must not reach
        // onPullUpToRefresh.
        drag(list, 600, 100);
        assertEquals("[down]", calls.toString());
    }
}
