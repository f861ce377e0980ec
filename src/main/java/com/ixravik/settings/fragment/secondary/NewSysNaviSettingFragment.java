/*
 * Runs the navigation settings page: four route-preference check boxes that behave as a
 * one-or-none choice, an avoid-congestion toggle, a cross-view toggle guarded by a confirmation
 * dialog, and a link to the map display page. onNodeCreateView inflates the layout, binds views
 * and listeners, records the screen size, then restores state from shared preferences and
 * RouteHelper. The route and congestion choices are saved together in onNodePause, while the
 * cross-view setting is written the moment it changes.
 */
package com.ixravik.settings.fragment.secondary;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.action.Action;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;

import unnamed.FragmentRegistry;
import unnamed.RouteHelper;

@Action.PageInject(name = "导航设置", value = R.layout.setting_navi_fragment_new)
public class NewSysNaviSettingFragment extends NodeFragment implements View.OnClickListener{

	private ImageButton backBtn;
	private RelativeLayout voicePlay;
	private RelativeLayout crossSetting;

	private CheckBox checkboxRoutemodeAvoidJam;
	private CheckBox checkboxRoutemodeFree;
	private CheckBox checkboxRoutemodeNotHighSpeed;
	private CheckBox checkboxRoutemodeHighSpeed;
	private CheckBox checkAvoidCongestionNew;
	private CheckBox checkCross;
	public int screenWidth;
	public int screenHeight;

	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setting_navi_fragment_new, container, false);
		initView(view);
		buildScreenInfo();
		initStatus();
		return view;
	}
	private void initStatus() {
		MapSharePreference sp = new MapSharePreference(SharePreferenceName.SharedPreferences);
		boolean isSelected =  sp.getBooleanValue(SharePreferenceKeyEnum.CrossStatus, false);
		checkCross.setChecked(isSelected);
		// The congestion box is read from and saved to the SoundMode key, so this read and the
		// write in onNodePause must use the same key; it defaults to checked, while the cross box
		// defaults to unchecked.
		boolean avoidCongestionNewParams = new MapSharePreference(SharePreferenceName.SharedPreferences).getBooleanValue(SharePreferenceKeyEnum.SoundMode, true);
		checkAvoidCongestionNew.setChecked(avoidCongestionNewParams);
		/*路线规划*/
		String carMethod = RouteHelper.loadCarMethod();
		// With no stored route string all four route boxes stay unchecked. The early return comes
		// after the cross and congestion boxes are restored, so those two are never skipped.
		if (TextUtils.isEmpty(carMethod)) {

			return ;
		}
		// The saved string wraps each code in pipes, for example "|5|" when only the
		// not-high-speed box was checked. contains("5") then checks that box, and the other three
		// stay unchecked because "|5|" holds none of "7", "0" or "11".
		checkboxRoutemodeAvoidJam.setChecked(carMethod.contains("7"));
		checkboxRoutemodeFree.setChecked(carMethod.contains("0"));
		checkboxRoutemodeNotHighSpeed.setChecked(carMethod.contains("5"));
		checkboxRoutemodeHighSpeed.setChecked(carMethod.contains("11"));

	}
	private void initView(View v) {

       /*路线规划*/
		checkboxRoutemodeAvoidJam = (CheckBox) v.findViewById(R.id.checkbox_routemode_distance);
		checkboxRoutemodeFree = (CheckBox) v.findViewById(R.id.checkbox_routemode_free);
		checkboxRoutemodeNotHighSpeed = (CheckBox) v.findViewById(R.id.checkbox_routemode_not_high_speed);
		checkboxRoutemodeHighSpeed = (CheckBox) v.findViewById(R.id.checkbox_routemode_high_speed);
		// All four route boxes share onClick, which clears the other three after a click, so
		// clicking keeps at most one checked.
		checkboxRoutemodeFree.setOnClickListener(this);
		checkboxRoutemodeNotHighSpeed.setOnClickListener(this);
		checkboxRoutemodeHighSpeed.setOnClickListener(this);
		checkboxRoutemodeAvoidJam.setOnClickListener(this);

		voicePlay = (RelativeLayout) v.findViewById(R.id.voice_play);
		crossSetting = (RelativeLayout) v.findViewById(R.id.cross_setting);
		checkCross = (CheckBox) v.findViewById(R.id.check_cross);
		checkAvoidCongestionNew = (CheckBox) v.findViewById(R.id.check_avoid_congestion_new);

		((TextView) v.findViewById(R.id.title_text_name)).setText(R.string.navi_setting);
		backBtn = (ImageButton) v.findViewById(R.id.title_btn_left);
		View rightBtn = v.findViewById(R.id.title_btn_right);
		rightBtn.setVisibility(View.INVISIBLE);

		backBtn.setOnClickListener(this);
		voicePlay.setOnClickListener(this);
		crossSetting.setOnClickListener(this);
	}

    @Override
    public void onNodePause() {
        super.onNodePause();
        MapSharePreference sp = new MapSharePreference(
                SharePreferenceName.SharedPreferences);

        // 保存避免拥堵参数
        sp.putBooleanValue(SharePreferenceKeyEnum.SoundMode,
                checkAvoidCongestionNew.isChecked());

        // Builds the route string in a fixed order: avoid-jam 7, free 0, not-high-speed 5,
        // high-speed 11, each wrapped as "|code|". With only the high-speed box checked this gives
        // "|11|". With none checked an empty string is saved, which initStatus answers by leaving
        // every route box unchecked.
        StringBuffer buffer = new StringBuffer();

        if (checkboxRoutemodeAvoidJam.isChecked()) {
            buffer.append("|");
            buffer.append("7");
            buffer.append("|");
        }
        if (checkboxRoutemodeFree.isChecked()) {
            buffer.append("|");
            buffer.append("0");
            buffer.append("|");
        }
        if (checkboxRoutemodeNotHighSpeed.isChecked()) {
            buffer.append("|");
            buffer.append("5");
            buffer.append("|");
        }
        if (checkboxRoutemodeHighSpeed.isChecked()) {
            buffer.append("|");
            buffer.append("11");
            buffer.append("|");
        }
        RouteHelper.saveCarMethod(buffer.toString());
    }

    @Override
    public void onNodeDestroyView() {
        super.onNodeDestroyView();
    }

    @Action(name = "图面显示", value = R.id.map_settings)
    private void mapShowSettingsClick(View v) {
		// Opens NaviMapSettingFragment, where car-head direction, map view and day mode are set.
		startFragment(NaviMapSettingFragment.class);
	}


	@Override
	public void onClick(View v) {
		/*避免拥堵*/
		if (v == voicePlay) {
			// The congestion row only toggles its check box; the value is written at the next
			// pause.
			checkAvoidCongestionNew.toggle();

			/*路口放大图*/
		}else if (v == crossSetting) {
            // Turning the cross view on first asks for confirmation in a dialog, whose text says
            // it uses network data. Turning it off toggles the box and saves at once.
            if(!checkCross.isChecked()){
                showOpenCrossDialog();
            }else{
                checkCross.toggle();
                saveCrossStatus();
            }
			/*返回*/
		}else if(v == backBtn){
			finishFragment();
			/*不走高速*/
		} else if (v == checkboxRoutemodeNotHighSpeed) {
			// A CheckBox toggles itself before its click listener runs, so the clicked box already
			// holds its new state here, and each branch only clears the other three. Clicking a
			// checked box therefore unchecks it and leaves no route mode selected.
			if (checkboxRoutemodeHighSpeed.isChecked()) {
				checkboxRoutemodeHighSpeed.toggle();
			}
			if (checkboxRoutemodeFree.isChecked()) {
				checkboxRoutemodeFree.toggle();
			}
			if (checkboxRoutemodeAvoidJam.isChecked()) {
				checkboxRoutemodeAvoidJam.toggle();
			}
			/*高速优先*/
		} else if (v == checkboxRoutemodeHighSpeed) {
			if (checkboxRoutemodeNotHighSpeed.isChecked()) {
				checkboxRoutemodeNotHighSpeed.toggle();
			}
			if (checkboxRoutemodeFree.isChecked()) {
				checkboxRoutemodeFree.toggle();
			}
			if (checkboxRoutemodeAvoidJam.isChecked()) {
				checkboxRoutemodeAvoidJam.toggle();
			}
		} else if (v == checkboxRoutemodeFree) {
			if (checkboxRoutemodeHighSpeed.isChecked()) {
				checkboxRoutemodeHighSpeed.toggle();
			}
			if (checkboxRoutemodeNotHighSpeed.isChecked()) {
				checkboxRoutemodeNotHighSpeed.toggle();
			}
			if (checkboxRoutemodeAvoidJam.isChecked()) {
				checkboxRoutemodeAvoidJam.toggle();
			}
			/*距离最短*/
		} else if (v == checkboxRoutemodeAvoidJam) {
			if (checkboxRoutemodeHighSpeed.isChecked()) {
				checkboxRoutemodeHighSpeed.toggle();
			}
			if (checkboxRoutemodeFree.isChecked()) {
				checkboxRoutemodeFree.toggle();
			}
			if (checkboxRoutemodeNotHighSpeed.isChecked()) {
				checkboxRoutemodeNotHighSpeed.toggle();
			}
		}
	}
	/**
	 * The open cross-view dialog, set back to null by whichever of its three close paths dismisses
	 * it.
	 */
	Dialog alert;
	public void showOpenCrossDialog() {
		alert = new Dialog(getActivity(), R.style.custom_dlg);
		View view = View.inflate(getContext(), R.layout.map_custom_dialog, null);
		((TextView)view.findViewById(R.id.message)).setText("开启“路口放大图”将使用您的网络流量，是否开启？");
		TextView okButton = (TextView) view.findViewById(R.id.dialog_ok);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK flips the cross box on, saves at once, then dismisses. Cancel and a tap on
				// layout_out only dismiss and leave the box off.
				if (checkCross!=null) {
					checkCross.toggle();
				}
				saveCrossStatus();
				if (alert!=null) {
					alert.dismiss();
					alert=null;
				}
			}
		});
		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alert!=null) {
					alert.dismiss();
					alert=null;
				}
			}
		});
		view.findViewById(R.id.layout_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alert!=null) {
					alert.dismiss();
					alert=null;
				}
			}
		});
		// Passing -1 for both dimensions is MATCH_PARENT, so the dialog view, layout_out included,
		// fills the window, and the window background is made transparent.
		alert.setContentView(view,new LinearLayout.LayoutParams(-1,-1));
		alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alert.show();
	}
	
	/**
	 * Writes the cross box's current state under CrossStatus and commits, so the choice is stored
	 * without waiting for a pause. It does nothing if the box was never bound.
	 */
	private void saveCrossStatus(){
		if (checkCross!=null) {
			MapSharePreference sp = new MapSharePreference(SharePreferenceName.SharedPreferences);
			if (checkCross.isChecked()) {
				sp.putBooleanValue(SharePreferenceKeyEnum.CrossStatus, true);
			}else{
				sp.putBooleanValue(SharePreferenceKeyEnum.CrossStatus, false);
			}
			sp.commit();
		}
	}
	
	private void buildScreenInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the host activity's default display, so it needs the fragment to be attached; it
		// runs during view creation.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();

        // Same teardown as the map display page: this fragment is removed from the registry
        // returned by MapApplication.getConfig when one is set.
        FragmentRegistry registry = MapApplication.getConfig();
        if (registry != null) {
            registry.unregister(this);
        }
    }
}
