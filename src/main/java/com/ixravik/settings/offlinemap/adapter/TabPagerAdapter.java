/*
 * Pager adapter whose page list can be replaced as a whole. setUpateAdapter removes the old
 * fragments from the FragmentManager, swaps in the new list and notifies the pager, and
 * getItemPosition forces every page to be rebuilt.
 */
package com.ixravik.settings.offlinemap.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ixravik.settings.offlinemap.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fm;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    private List<BaseFragment> nodeFragmentList = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return nodeFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return nodeFragmentList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * FragmentPagerAdapter looks for an existing fragment by tag in the manager before calling
     * getItem, so the old fragments are removed and the transaction is run at once; otherwise
     * position 0 would reattach the previous fragment instead of the new one. A null argument
     * changes nothing, and an empty list clears all pages.
     */
    public void setUpateAdapter(List<BaseFragment> fragments) {
        if (fragments == null) {
            return;
        }
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment fragment : nodeFragmentList)
                transaction.remove(fragment);
            transaction.commit();
            fm.executePendingTransactions();
        }
        nodeFragmentList.clear();
        nodeFragmentList.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-create every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
