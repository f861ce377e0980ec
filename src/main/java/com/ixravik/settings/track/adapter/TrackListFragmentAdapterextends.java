/*
 * Pages through an unbounded number of positions, giving each position a fresh
 * `TrackResultItemFragment` with no position-specific data.
 */
package com.ixravik.settings.track.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixravik.settings.track.TrackResultItemFragment;

public class TrackListFragmentAdapterextends extends FragmentStatePagerAdapter {
    public TrackListFragmentAdapterextends(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position is not passed on, so every page starts out identical.
        return new TrackResultItemFragment();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment's view is removed from the container, then super removes the fragment.
            container.removeView(((Fragment) object).getView());
            super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Gives an effectively endless count, so the pager can be swiped in either direction
        // without reaching an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning `POSITION_NONE` for every item makes `notifyDataSetChanged` rebuild all pages
        // instead of reusing existing fragments.
        return POSITION_NONE;
    }
}
