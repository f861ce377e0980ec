/*
 * Shows a swipeable introductory guide built from a fixed array of page layouts, with one
 * indicator dot per page, and hands off to the host activity when the user finishes or skips.
 * onCreateView inflates every page into a ViewPager, wires the start button on the last page and
 * the count button on the root to this fragment, then builds the dots. Page changes flow through
 * onPageSelected into setCurDot, which moves the highlighted dot and swaps the dot row for the
 * start button on the final page. Opening the guide also clears the first-start flag in shared
 * preferences.
 */
package com.ixravik.settings.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentRegistry;

public class UserGuideFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager vp;//ViewPager对象
    private UserGuideAdapter vpAdapter;//寻呼机适配器
    private List<View> views;//滑动的图片集合

    private LinearLayout ll;
    private ImageView[] dots;//小点
    /**
     * Index of the highlighted dot; setCurDot compares against it to skip redundant updates and to
     * re-enable the previously highlighted dot.
     */
    private int mCurrentItem;//当前页
    /**
     * Right padding between dots, in raw pixels, because setPadding takes pixels.
     */
    private int mPadding = 8;

    private int pointcount = 0;

    Button jumpToMap_bt;

    /**
     * Page layouts in display order; the dot count and the last-page check both come from its
     * length, so with these two entries pages 0 and 1 exist and page 1 shows the start button.
     */
    private static final int[] layout = new int[]{R.layout.setting_splashy_view01,
            R.layout.setting_splashy_view03};

    private int currentIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_login_splash_guide, null);
        views = new ArrayList<>();
        for (int i = 0; i < layout.length; i++) {
            final View view = inflater.inflate(layout[i], null);

            // Only the final guide page carries the start button, so its listener is attached when
            // that layout is inflated.
            if (layout[i] == R.layout.setting_splashy_view03) {
                jumpToMap_bt = ((Button) view.findViewById(R.id.btnStart));
                jumpToMap_bt.setOnClickListener(this);
            }
            views.add(view);
        }

        Button bt = (Button) rootView.findViewById(R.id.bt_count);
        bt.setOnClickListener(this);
        vp = (ViewPager) rootView.findViewById(R.id.viewpager);
        vpAdapter = new UserGuideAdapter(views);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        initDots(rootView);

        MapSharePreference oShareRef = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);

        // A missing key reads as true, meaning first start; the flag is then written as false, so
        // later launches skip this write.
        if (oShareRef.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is_first_start_app, true)){
            oShareRef.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is_first_start_app, false);
        }
        return rootView;
    }


    private void initDots(View rootView) {
        try {
            ll = (LinearLayout) rootView.findViewById(R.id.point_ayout);
            pointcount = layout.length;
            dots = new ImageView[pointcount];
            LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linear.gravity = Gravity.CENTER;
            // Clearing first keeps the number of dots equal to the number of pages, even if the
            // layout already held children.
            ll.removeAllViews();

            for (int i = 0; i < pointcount; i++) {
                dots[i] = new ImageView(this.getContext());
                dots[i].setLayoutParams(linear);
                dots[i].setPadding(0, 0, mPadding, 0);
                dots[i].setImageResource(R.drawable.splash_point);
                dots[i].setEnabled(true);
                // The tag stores the page index that onClick reads back to jump to that page.
                dots[i].setTag(i);
                ll.addView(dots[i], i);
            }
            mCurrentItem = 0;
            // The current dot is marked by being disabled and given the highlighted image;
            // setCurDot reverses both when the page changes.
            dots[mCurrentItem].setEnabled(false);

            dots[mCurrentItem].setImageResource(R.drawable.splash_point_hl);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ignores indices outside the page array, such as -1 or 2 when there are two pages, before
     * moving the pager.
     */
    private void setCurView(int position) {
        if (position < 0 || position >= layout.length) {
            return;
        }
        vp.setCurrentItem(position);
    }

    private void setCurDot(int positon) {

        try {

            // Visibility is set before the early-return check, so it is applied on every call,
            // including a repeated selection of the current page.
            if (positon == pointcount - 1) {
                ll.setVisibility(View.GONE);
                jumpToMap_bt.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.VISIBLE);
                jumpToMap_bt.setVisibility(View.GONE);
            }
            if (positon < 0 || positon > pointcount - 1 || mCurrentItem == positon) {
                return;
            }

            // With a single page there is no highlight to move, but mCurrentItem is still updated.
            if (pointcount > 1) {
                for (int i = 0; i < pointcount; i++) {
                    dots[i].setImageResource(R.drawable.splash_point);
                }
                dots[mCurrentItem].setEnabled(true);
                dots[positon].setImageResource(R.drawable.splash_point_hl);
                dots[positon].setEnabled(false);
            }
            mCurrentItem = positon;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        // Both the last-page start button and the count button end the guide. They send what=1 to
        // the handler of a hosting LoginGuideActivity; with any other host or a null handler the
        // click does nothing.
        if (v.getId() == R.id.btnStart || v.getId() == R.id.bt_count) {
            FragmentActivity activity = this.getActivity();
            if (activity instanceof LoginGuideActivity) {
                Handler handler = ((LoginGuideActivity) activity).getHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        } else {
            // Any other click is treated as a dot tap: the tag set in initDots gives the page to
            // show and highlight.
            int position = (int) v.getTag();
            setCurView(position);
            setCurDot(position);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the application-wide registry when one is configured.
        FragmentRegistry oRegistry = MapApplication.getConfig();
        if (null != oRegistry)
            oRegistry.unregister(this);
    }
}
