/*
 * Lets the user pick three navigation display options through radio groups and keeps them in
 * shared preferences. When the view is created, initView attaches one shared change listener to
 * every group, then initStatus checks the stored choices. Because the listener is already
 * attached, each check() call also copies the choice into the matching tag field. The tag fields
 * are the only state the listener updates and onNodePause writes back, so each pause saves
 * whatever the groups currently show.
 */
package com.ixravik.settings.fragment.secondary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;

import unnamed.FragmentRegistry;

public class NaviMapSettingFragment extends NodeFragment implements View.OnClickListener{
	
	private ImageButton backBtn;
	
	private RadioGroup dayModeGroup;
	/**
	 * Day/night choice as a code: day_mode_b1, b2 and b3 map to 0x10, 0x11 and 0x12, and 0x10 is
	 * also the default initStatus reads with.
	 */
	private int datModeTag = 0x10;
	
	private RadioGroup carHeadGroup;
	/**
	 * Both boolean tags start true, the same default initStatus reads, so an unset preference is
	 * saved back unchanged.
	 */
	private boolean carHeadTag = true;
	
	private RadioGroup naviViewGroup;
	private boolean naviViewTag = true;
	
	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_navishow_fragment_new, container, false);
		// initView must run first, because it attaches the listener that initStatus relies on to
		// copy restored choices into the tag fields.
		initView(view);
		initStatus();
		return view;
	}
	
	private void initStatus() {
		MapSharePreference sp = new MapSharePreference(SharePreferenceName.SharedPreferences);
		boolean is3D =  sp.getBooleanValue(SharePreferenceKeyEnum.NaviMapMode, true);
		carHeadGroup.check(is3D?R.id.car_head_b1:R.id.car_head_b2);
		
		boolean mapDirection =  sp.getBooleanValue(SharePreferenceKeyEnum.Perspective, true);
		naviViewGroup.check(mapDirection?R.id.navi_view_b1:R.id.navi_view_b2);
		
		// A stored value outside 0x10 to 0x12, say 0x13, checks no day-mode button, so the
		// listener never runs and datModeTag keeps 0x10; the next pause then overwrites 0x13 with
		// 0x10.
		int lightType =  sp.getIntValue(SharePreferenceKeyEnum.NaviModeSet, 0x10);
		if(lightType == 0x10){
			dayModeGroup.check(R.id.day_mode_b1);
		}else if(lightType == 0x11){
			dayModeGroup.check(R.id.day_mode_b2);
		}else if(lightType == 0x12){
			dayModeGroup.check(R.id.day_mode_b3);
		}
			
	}

	private void initView(View v) {
		
		carHeadGroup = (RadioGroup) v.findViewById(R.id.car_head_group);
		naviViewGroup = (RadioGroup) v.findViewById(R.id.navi_view_group);
		dayModeGroup = (RadioGroup) v.findViewById(R.id.day_mode_group);
		
		((TextView) v.findViewById(R.id.title_text_name)).setText(R.string.navi_show_setting);
		backBtn = (ImageButton) v.findViewById(R.id.title_btn_left);
		View rightBtn = v.findViewById(R.id.title_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		
		backBtn.setOnClickListener(this);
		carHeadGroup.setOnCheckedChangeListener(groupChangeListenter);
		naviViewGroup.setOnCheckedChangeListener(groupChangeListenter);
		dayModeGroup.setOnCheckedChangeListener(groupChangeListenter);
	}
	
	/* 车头方向,地图朝向,日夜模式policy */
	RadioGroup.OnCheckedChangeListener groupChangeListenter = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// One listener serves all three groups, so it dispatches on the checked button id
			// alone; default ignores any other id, such as the -1 a RadioGroup reports when it is
			// cleared.
			switch (checkedId) {
			case R.id.car_head_b1:
				carHeadTag = true;
				break;
			case R.id.car_head_b2:
				carHeadTag = false;
				break;
				
			case R.id.navi_view_b1:
				naviViewTag = true;
				break;
			case R.id.navi_view_b2:
				naviViewTag = false;
				break;
				
			case R.id.day_mode_b1:
				datModeTag = 0x10;
				break;
			case R.id.day_mode_b2:
				datModeTag = 0x11;
				break;
			case R.id.day_mode_b3:
				datModeTag = 0x12;
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	public void onClick(View v) {
		if(v == backBtn){
			finishFragment();
        }
	}
    @Override
    public void onNodePause() {
        super.onNodePause();
        // Saves on pause rather than on each change, so all three values are written together from
        // the tag fields.
        MapSharePreference sp = new MapSharePreference(SharePreferenceName.SharedPreferences);
        sp.putBooleanValue(SharePreferenceKeyEnum.NaviMapMode,carHeadTag);
        sp.putBooleanValue(SharePreferenceKeyEnum.Perspective, naviViewTag);

        sp.putIntValue(SharePreferenceKeyEnum.NaviModeSet, datModeTag);
    }

    @Override
    public void onNodeDestroyView() {
        super.onNodeDestroyView();
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();

        // On destroy the fragment removes itself from the registry returned by
        // MapApplication.getConfig, and skips this when none is set.
        FragmentRegistry registry = MapApplication.getConfig();
        if (registry != null) {
            registry.unregister(this);
        }
    }
}
