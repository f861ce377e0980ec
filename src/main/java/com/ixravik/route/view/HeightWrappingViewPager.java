/*
 * A ViewPager that, when its height is AT_MOST, takes the height of its first child; an EXACTLY or
 * UNSPECIFIED height keeps the normal ViewPager size.
 */
package com.ixravik.route.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HeightWrappingViewPager extends ViewPager {
    public HeightWrappingViewPager(Context context) {
        super(context);
    }

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        boolean heightWrap = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        if (heightWrap) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The first-pass height caps the child at the pager's exact width; the child's
                // height, or the first-pass height if there are no children, becomes the exact
                // height for the second pass.
                int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                child.measure(widthMeasureSpec2, widthMeasureSpec1);
                height = child.getMeasuredHeight();
            }
            super.onMeasure(widthMeasureSpec2, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
