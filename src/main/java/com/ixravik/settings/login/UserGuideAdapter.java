/*
 * PagerAdapter over a list of inflated page views, using each view as its own page key.
 */
package com.ixravik.settings.login;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器：每页是一个已经 inflate 好的 View。
 */
public class UserGuideAdapter extends PagerAdapter {

    private final List<View> views;

    public UserGuideAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Unlike ViewPagerAdapter, there is no parent check, so the view must be detached before
        // it is added again. destroyItem removing it keeps that true.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
