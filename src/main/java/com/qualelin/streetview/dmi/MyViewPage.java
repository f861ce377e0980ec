/*
 * ViewPager whose scroll check defers to TouchImageView children, passing the negated dx. A page
 * swipe is intercepted only when the image reports it cannot scroll further that way.
 */
package com.qualelin.streetview.dmi;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyViewPage extends ViewPager {


    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        if (v instanceof TouchImageView) {

            return ((TouchImageView) v).canScrollHorizontallySupper(-dx);//调用图片的canScrollHorizontallySupper方法,对图片进行判断

        } else {

            return super.canScroll(v, checkV, dx, x, y);//调用系统默认（ViewPage）的canScroll方法(对ViewPage本身的判断)；

        }
    }
}
