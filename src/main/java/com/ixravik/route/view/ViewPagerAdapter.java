/*
 * PagerAdapter over a fixed list of prebuilt views. Each page key is the view itself.
 */
package com.ixravik.route.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组 View 为页的 PagerAdapter
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public ViewPagerAdapter(List<View> views) {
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
		// The view is added only when it has no parent, so a view still attached from an earlier
		// call is not added twice.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重新实例化各页
		return POSITION_NONE;
	}
}
