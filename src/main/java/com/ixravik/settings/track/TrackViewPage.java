/*
 * A `ViewPager` whose swiping and touch interception are both turned off until
 * `setScrollable(true)` is called. `isScrollable` starts false.
 */
package com.ixravik.settings.track;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TrackViewPage extends ViewPager {
    public TrackViewPage(Context context, AttributeSet set) {
        super(context, set);
    }

    public TrackViewPage(Context context) {
        super(context);
    }

    private boolean isScrollable;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so the pager does not scroll and other
        // views can handle it.
        if (!isScrollable) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollable) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }


}
