/*
 * Settings screen with a single checkbox bound to the preference that enables automatic
 * offline-map updates over Wi-Fi. The value is read when the view is created, defaulting to on
 * when unset, and is written back and committed when the node pauses, so changes persist only
 * through that pause. The preference wrapper is created in onNodeCreateView, which must run before
 * both of those steps.
 */
package com.ixravik.settings.offlinemap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;

import unnamed.FragmentRegistry;

public class OfflineSelectedFragment extends NodeFragment implements CompoundButton.OnCheckedChangeListener {

	private CheckBox btn1;
	private MapSharePreference mapSharedPreference;

	@Override
	public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mapSharedPreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
		return inflater.inflate(R.layout.setting_shortcut_offline_select_method, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment();
			}
		});

		// Tapping anywhere on the row flips the checkbox, which gives a larger touch target than
		// the box itself.
		view.findViewById(R.id.btn1_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1.toggle();
			}
		});

		((TextView) view.findViewById(R.id.title_text_name)).setText("设置");
		btn1 = (CheckBox) view.findViewById(R.id.btn1);
		btn1.setChecked(mapSharedPreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.wifiAutoUpdateOfflineMapEnabled, true));
	}

	@Override
	public void onNodePause() {
		//保存数据
		mapSharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.wifiAutoUpdateOfflineMapEnabled, btn1.isChecked());
		// The put only stages the change; this commit is what persists it.
		mapSharedPreference.commit();
		super.onNodePause();
	}

	@Override
	public void onNodeDestroy() {
		super.onNodeDestroy();
		// Drops this fragment from the application registry when one exists.
		FragmentRegistry oRegistry = MapApplication.getConfig();
		if (null != oRegistry)
			oRegistry.unregister(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
