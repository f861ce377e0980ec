/*
 * Shows the login guide's splash layout. Once its view exists, it asks the host
 * LoginGuideActivity's handler to deliver message 0 one second later, so the host must be that
 * activity or the cast fails. startMainActivity opens the map screen and finishes all activities.
 * onDestroy removes the fragment from the application's FragmentRegistry when one is present.
 */
package com.ixravik.settings.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;

import unnamed.FragmentRegistry;

public class SplashFragment extends Fragment {

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// With a null parent, the root layout parameters from the XML are not applied; the lint
		// warning about that is suppressed.
		View view = inflater.inflate(R.layout.setting_login_guide_splash, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((LoginGuideActivity) getActivity()).getHandler().sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override  
    public void onHiddenChanged(boolean hidden) {  
        super.onHiddenChanged(hidden);  
    }
	
	@SuppressLint("InflateParams")
	public void startMainActivity() {
		Intent it = new Intent(getActivity(), MapFragmentActivity.class);
		startActivity(it);
		MapApplication.getApplication().finishAllActivities();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FragmentRegistry config = MapApplication.getConfig();
		if (config != null) {
			config.unregister(this);
		}
	}
}
