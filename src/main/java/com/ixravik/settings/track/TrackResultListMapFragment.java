/*
 * Hosts the track history screen, with a date bar on top and a pager of track pages below. On
 * creation it wires the views, attaches the pager adapter and shows the title for the day index
 * held by the shared TrackDayManager. The date bar's left and right callbacks move that shared
 * index by one day, retitle the bar and advance the pager one page without animation. The header
 * buttons close this fragment or every fragment above the root.
 */
package com.ixravik.settings.track;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.settings.track.adapter.TrackListFragmentAdapterextends;
import com.ixravik.settings.widget.TopDateSelectView;

import unnamed.DialogClickListener;
import unnamed.FragmentRegistry;
import unnamed.TrackDayManager;

public class TrackResultListMapFragment extends NodeFragment implements View.OnClickListener,DialogClickListener {

    private ImageView iv_title_right;
    private ImageView iv_title_left;
    private ImageView iv_title_list;
    private int dayIndex = 0;
    private TrackDayManager topDay;
    private TopDateSelectView topDateSelectView;
    private TrackViewPage vp;
    private TrackListFragmentAdapterextends trackListFragmentAdapterextends;


    @SuppressLint("NewApi")
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载自定义布局文件
        View view = inflater.inflate(R.layout.setting_track_list_fragment,null);
        // Order matters: initData needs the views from initView, and bindData reads topDay, which
        // initData sets.
        initView(view);
        initData();
        bindData();
        return view;
    }


    public void initView(View v){
        topDateSelectView = (TopDateSelectView) v.findViewById(R.id.top_date_select_view);
        iv_title_right = (ImageView) v.findViewById(R.id.img_to_main);
        iv_title_left = (ImageView) v.findViewById(R.id.img_back);
        iv_title_list  = (ImageView) v.findViewById(R.id.img_to_list);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_title_list.setVisibility(View.GONE);
        vp = (TrackViewPage) v.findViewById(R.id.viewpage);



        topDateSelectView.setTopDateSelectListener(this);
        // Swiping is turned off, so pages change only through the date bar callbacks.
        vp.setScrollable(false);
        vp.setPageMargin(20);

    }

    public void initData() {
        topDay = TrackDayManager.getInstance();
        iv_title_right.setOnClickListener(this);
        iv_title_left.setOnClickListener(this);
        iv_title_right.setImageResource(R.drawable.track_top_main_p);
        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        trackListFragmentAdapterextends = new TrackListFragmentAdapterextends(getActivity().getSupportFragmentManager());
        vp.setAdapter((trackListFragmentAdapterextends));
    }

    public void bindData(){
        dayIndex = topDay.getDayIndex();
        topDateSelectView.setTitle(dayIndex);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_back:
                finishFragment();
                break;
            case R.id.img_to_main:
                finishAllFragmentsWithoutRoot();
                break;
             default:
                break;
        }
    }
    @Override
    public void leftOnclick(int type) {
            Log.e("leftOnclick","leftOnclick");
            // The shared index is stored before the pager moves, because
            // TrackResultItemFragment.bindData reads the day from TrackDayManager when it requests
            // points.
            dayIndex --;
            topDay.setDayIndex(dayIndex);
            topDateSelectView.setTitle(dayIndex);
        // Both directions advance to the next pager item; only the day index differs.
        vp.setCurrentItem(vp.getCurrentItem()+1,false);
    }

    @Override
    public void rightOnclick(int type) {
        Log.e("rightOnclick","rightOnclick");
        dayIndex ++;
        topDay.setDayIndex(dayIndex);
        topDateSelectView.setTitle(dayIndex);
        vp.setCurrentItem(vp.getCurrentItem()+1,false);
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // Unregisters this fragment from the application's registry on destroy; a null registry is
        // skipped.
        FragmentRegistry registry = MapApplication.getConfig();
        if (registry != null) {
            registry.unregister(this);
        }
    }
}
