/*
 * Hosts the base map view and a stack of node fragments, forwarding lifecycle, key and back events
 * to the map view, the shared location provider and the fragment on top. onCreate builds the map,
 * registers for EventBus events, clears any old fragments, adds FirstFragment and passes the
 * launch intent to IntentController. Each onResume registers the GPS receiver, checks the stored
 * password if logged in, and then runs the track setup. That setup must run trackManager before
 * startLocationService, because it creates the preference object the second one reads. The
 * footprint on/off state lives in the track_pause preference, mirrored in mTrackPause, and IntBox
 * events restart or stop tracing.
 */
package com.ixravik.map.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.library.container.FragmentContainer;
import com.nordafen.library.container.FragmentContainerDelegater;
import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.container.NodeFragment.ON_BACK_TYPE;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.hardware.SensorHelper;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.AppUtil;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.app.IMFragmentActivity;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.map.fragment.FirstFragment;
import com.ixravik.map.intent.IntentController;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;
import com.ixravik.settings.login.LoginGuideActivity;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.navi.QualelinNavi;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LocationSwitchHelper;
import unnamed.LogHelper;
import unnamed.DateStringUtil;
import unnamed.RoutePlanData;
import unnamed.VoicePlayer;
import unnamed.GuideDialog;
import unnamed.GuideWebViewDialog;
import unnamed.ResponseParser;
import unnamed.UrlConstants;
import unnamed.TraceManager;
import unnamed.CustomDialog2;
import unnamed.IntBox;
import unnamed.LoginPrefs;
import unnamed.LocationProvider;

public class MapFragmentActivity extends IMFragmentActivity implements FragmentContainer.IntentControlerDelegater, FragmentContainerDelegater {
	private static final String TAG = "MapFragmentActivity";
	/**
	 * Passed as the container's offscreen page limit, so up to this many fragment pages stay alive
	 * behind the visible one.
	 */
	private static final int MAX_FRAGMENT_CACHE_COUNT = 100;

	private FragmentContainer fragmentContainer;

	private IntentController intentController;

    /**
     * Set from outside; while true, regaining focus does not force portrait orientation.
     */
    private boolean isNaviing = false;

	/**
	 * Guards the one-time work done on the first window focus change.
	 */
	private boolean hasInitDelayedTask;

	private IMMap basemapView;
	
	/**
	 * Time of the last back press that showed the exit toast; compared against maxExitTime in
	 * onExitApp.
	 */
	private long longLastBackTime = 0;
	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	private final long maxExitTime = 2000;
	private ImageView iv_track;
	private MapSharePreference mMapSharedPreference;
	private CustomDialog2 trackDialog=null;
	private TraceManager traceClientManager=null;
	public void setNaviStatus(boolean isNaviing) {
		this.isNaviing = isNaviing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main_layout);
		try {
			basemapView=(IMMap) findViewById(R.id.basemap_lmap);
			// The map view must be created before init and the controllers below use it.
			basemapView.getMapView().onCreate(savedInstanceState); // 此方法必须重写
			basemapView.init();
			basemapView.setMapController();
			basemapView.setVisibility(View.VISIBLE);
			basemapView.getGpsController().setGpsListener();
	        // Registered before the fragments are set up so IntBox and RoutePlanData events posted
	        // from them reach this activity.
	        EventBus.getDefault().register(this);
			initFragmentContainer();
			setupDefaultFragment();
			intentController = new IntentController(this);
			// The intent that started the activity is handled once here; later intents arrive
			// through onNewIntent.
			intentController.handleIntent(getIntent());
			initKeepScreenOn();
			new IntentFilter().addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			VoicePlayer.getInstance(this).checkPermissionAndInit();
			gpsButton=getMapHolder().getGpsBtnView();
		} catch (QualelinException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogHelper.logVerbose(TAG, "main onResume");
		// Every map view call is guarded by isMapHolderVisible, since the view may be missing or
		// hidden.
		if (isMapHolderVisible()&&basemapView.getMapView() != null) {
			basemapView.getMapView().onResume();
		}
		MobclickAgent.onPageStart("MapFragmentActivity"); // 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写)
		MobclickAgent.onResume(this);// 统计时长
		LocationProvider.instance.getLocator().onResume();
		// Paired with unregisterBroadcast in onPause, so the GPS controller only gets broadcasts
		// while in the foreground.
		registerBroadcast();
		if(LoginPrefs.isLogin(MapApplication.getApplication()))
			reLogin();
		// Runs on every resume, so the track icon, the tracing state and the guide check are
		// refreshed each time the activity returns.
		init();
	}
	/**
	 * Order matters: trackManager creates mMapSharedPreference, which startLocationService then
	 * reads.
	 */
	private void init(){
		trackManager();
		startLocationService();
		setTrackDialog();
	}

	@Override
	protected void onPause() {
		LogHelper.logVerbose(TAG, "main onPause()");
		super.onPause();
		if (isMapHolderVisible()) {
			basemapView.getMapView().onPause();
		}
		MobclickAgent.onPageEnd("MapFragmentActivity");
		MobclickAgent.onPause(this);
		unregisterBroadcast();
	}

	@Override
	protected void onStop() {
		LogHelper.logVerbose(TAG, "main onStop()");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//disable super method
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intentController != null)
			intentController.handleIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean flag) {
		LogHelper.logVerbose(TAG, "onWindowFocusChanged() " + flag);
		super.onWindowFocusChanged(flag);
		if (fragmentContainer != null) {
			// Only the fragment on top of the container is told about the focus change.
			NodeFragment nodefragment = fragmentContainer.getLastFragment();
			if (nodefragment != null)
				nodefragment.onWindowFocusChanged(flag);
		}
		if (!hasInitDelayedTask) {
			hasInitDelayedTask = true;
			checkStatusByLocalConfig();
			// Inflating the toast layout is moved to a low-priority thread so it does not delay
			// the first frame.
			Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    View toast = LayoutInflater.from(MapApplication.getApplication()).inflate(R.layout.map_common_toast, null);
                    TextView tv = (TextView) toast.findViewById(R.id.text_toast);
                    ToastHelper.initStyle(toast,tv);//init toast
                }
            });
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		// Portrait is forced only when the window gains focus outside of navigation, leaving
		// navigation free to rotate.
		if(flag&&!isNaviing){
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isMapHolderVisible())
			basemapView.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onBackPressed() {
		// The top fragment decides first: TYPE_IGNORE consumes the press, TYPE_FINISH skips
		// popping and goes straight to the exit check, and anything else pops the top fragment.
		ON_BACK_TYPE backtype = getLastFragmentBackPressed();
		if (backtype == ON_BACK_TYPE.TYPE_IGNORE)
			return;
		else if (backtype == ON_BACK_TYPE.TYPE_FINISH) {
			if (onExitApp()) {
				super.onBackPressed();
			}
			return;
		}
		// When there is no container or nothing can be popped, the press falls through to the
		// double-press exit check.
		if (fragmentContainer == null
				|| !fragmentContainer.removeLastFragment(null, false)) {
			if (onExitApp()) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Returns true only on a second press inside maxExitTime. Example: a press at 10000 ms shows
	 * the toast and stores 10000; a press at 11500 gives 1500 < 2000 and exits; a press at 12500
	 * instead gives 2500, shows the toast again and stores 12500.
	 */
	private boolean onExitApp() {
		if (System.currentTimeMillis() - longLastBackTime < maxExitTime) {
			ToastHelper.cancel();
			return onExitAppConfirmed();
		}
		longLastBackTime = System.currentTimeMillis();
		ToastHelper.showToast(getString(R.string.exit_application_confirm),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getResources()
						.getDimensionPixelSize(R.dimen.exit_app_toast_offset));
		return false;
	}
    /**
     * Lets IntentController run its exit handling and always returns true, so the caller goes on
     * to finish the activity.
     */
    public boolean onExitAppConfirmed() {
		if (intentController != null)
			intentController.onAppExit();
		return true;
	}

	/**
	 * Falls back to TYPE_NORMAL when there is no container, no fragment, or the top one is not a
	 * NodeFragment.
	 */
	private ON_BACK_TYPE getLastFragmentBackPressed() {
		if (fragmentContainer != null) {
			Fragment fragment = fragmentContainer.getLastFragment();
			if (fragment != null && fragment instanceof NodeFragment)
				return ((NodeFragment) fragment).onBackPressed();
		}
		return ON_BACK_TYPE.TYPE_NORMAL;
	}

	@Override
	protected void onDestroy() {
		// Pending handler messages are dropped and the handler is cleared before the rest of the
		// teardown.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (traceClientManager != null) {
			traceClientManager.destroy();
		}
		EventBus.getDefault().unregister(this);
		if (isMapHolderVisible()) {
			basemapView.getMapView().onDestroy();
		}
		LocationSwitchHelper.getInstance(this).reset();
        // The listener is cleared before the locator is destroyed so no location callback reaches
        // a closing activity.
        LocationProvider.instance.getLocator().setListener(null);
		LocationProvider.instance.getLocator().onDestroy();
		LocationProvider.instance.release();
		if (intentController != null) {
			intentController.release();
		}
		// Undoes the link made in initFragmentContainer so the provider no longer holds this
		// activity's container.
		LocationProvider.instance.setContainer(null);
		SensorHelper.getInstance().stopAndUnregisterAll();
		QualelinNavi.getInstance(this).destroy();
		VoicePlayer.getInstance(this).release();
		super.onDestroy();
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 is VoicePlayer's storage request: once granted it copies its model files and starts again.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			VoicePlayer.getInstance(this).release();
			VoicePlayer.getInstance(this).checkPermissionAndInit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The top NodeFragment gets the key first; if it returns true the key is consumed and the
		// activity's default handling is skipped.
		if (fragmentContainer != null) {
			Fragment fragment = fragmentContainer.getLastFragment();
			if (fragment != null && fragment instanceof NodeFragment)
				if (((NodeFragment) fragment).onKeyDown(keyCode, event))
					return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		LogHelper.logError(TAG, "main onLowMemory()");
		super.onLowMemory();
		if (isMapHolderVisible()) {
			basemapView.getMapView().onLowMemory();
		}
	}

	/**
	 * Called once, from the first window focus change.
	 */
	private void checkStatusByLocalConfig() {
		checkShowDisclaimer();
		checkShowLocationSourceTips();
		checkGpsOps();
	}

	/**
	 * The tips are shown only when the Disclaimer flag is false (not a first start) and the user
	 * has not yet set showAccurate.
	 */
	private void checkShowLocationSourceTips() {
		MapSharePreference shared = new MapSharePreference(SharePreferenceName.SharedPreferences);
		if (shared.getBooleanValue(
				SharePreferenceKeyEnum.Disclaimer, true) == false)
			if (shared.getBooleanValue(
					SharePreferenceKeyEnum.showAccurate, false) == false)
				LocationSwitchHelper.getInstance(this).checkAndShow();
	}

	/**
	 * The Disclaimer preference defaults to true, so a missing value means first start. On a first
	 * start it is set to false, so later launches take the onNormalStart branch. Then the location
	 * switch prompt is shown and IntentController gets onFirstStart.
	 */
	private void checkShowDisclaimer() {
		if (!isFisrtStartApp() && intentController != null) {

            intentController.onNormalStart();

			return;
		}
		if (isFisrtStartApp()) {
			MapSharePreference shared = new MapSharePreference(SharePreferenceName.SharedPreferences);
			shared.putBooleanValue(SharePreferenceKeyEnum.Disclaimer, false);
			LocationSwitchHelper.getInstance(this).checkAndShow();

            if (intentController != null) {

                intentController.onFirstStart();

            }

			checkGpsOps();
		}
	}
	
	/**
	 * True until checkShowDisclaimer stores false for the Disclaimer key.
	 */
	private boolean isFisrtStartApp() {
		MapSharePreference shared = new MapSharePreference(SharePreferenceName.SharedPreferences);
		return shared.getBooleanValue(SharePreferenceKeyEnum.Disclaimer, true);
	}

	private void checkGpsOps() {
		if (AppUtil.getGpsStatus(getApplication())) {
			new MapSharePreference(SharePreferenceName.SharedPreferences);
		}
	}

	@Override
	public void initFragmentContainer() {
		FragmentManager fragmentmanager = getSupportFragmentManager();
		FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
		// Old fragments the FragmentManager still holds are removed, so the container starts empty
		// before FirstFragment is added.
		List<Fragment> fragmentList = fragmentmanager.getFragments();
		if (fragmentList != null) {
			for (Fragment f : fragmentList) {
				if (f != null)
					fragmenttransaction.remove(f);
			}
		}
		fragmenttransaction.commit();
		fragmentContainer = (FragmentContainer) findViewById(R.id.fragment_container);
		fragmentContainer.setOffscreenPageLimit(MAX_FRAGMENT_CACHE_COUNT);
		fragmentContainer.init(this);
		fragmentContainer.setHorizontalFadingEdgeEnabled(false);
		fragmentContainer.setFadingEdgeLength(0);
		// The location provider gets the container here; onDestroy clears it again.
		LocationProvider.instance.setContainer(fragmentContainer);
	}

	@Override
	public FragmentContainer getFragmentContainer() {
		return fragmentContainer;
	}

	/**
	 * Intents handed over by the container go through the same IntentController path as launch and
	 * new intents.
	 */
	@Override
	public void solveSchema(Intent intent) {
		if (intentController != null)
			intentController.handleIntent(intent);
	}

	/**
	 * Reads the screenon preference, default false, and sets or clears the keep-screen-on window
	 * flag to match.
	 */
	private void initKeepScreenOn() {
		MapSharePreference shared = new MapSharePreference(SharePreferenceName.SharedPreferences);
		boolean screenon = shared.getBooleanValue(
				SharePreferenceKeyEnum.screenon, false);
		if (screenon) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void setupDefaultFragment() {
		fragmentContainer.addFragment(FirstFragment.class, null, -1, true,false);
	}

	public IMMap getMapHolder() {
		return basemapView;
	}

	/**
	 * Guards every map view call in this class; false when the view was not found or is not
	 * VISIBLE.
	 */
	public boolean isMapHolderVisible() {
		return getMapHolder() != null && getMapHolder().getVisibility() == View.VISIBLE;
	}
	private void registerBroadcast() {
		if (isMapHolderVisible()) {
			LocationProvider.instance.getLocator().registerReceiver(basemapView.getGpsController(), this);
		}
	}

	private void unregisterBroadcast() {
		if (isMapHolderVisible()) {
			LocationProvider.instance.getLocator().unregisterReceiver(basemapView.getGpsController());
		}
	}
	public View gpsButton;
	/**
	 * Gets the track button from the map view and wires its click. A guest user (isIgnoreLogin)
	 * gets a dialog asking them to log in first, and confirming opens LoginGuideActivity.
	 * Otherwise the click flips mTrackPause, saves it to track_pause, updates the icon and posts
	 * IntBox 2, so onEventMainThread calls startLocationService, which starts or stops the trace.
	 */
	private void trackManager() {
		if (isMapHolderVisible()) {
			iv_track = basemapView.getMapRqbxyTrackView();
		}
		mMapSharedPreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
		setTrackIcon();
		iv_track.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (LoginPrefs.isIgnoreLogin(getApplicationContext())) {
					trackDialog = new CustomDialog2();
					trackDialog.showDialog(MapFragmentActivity.this, new CustomDialog2.DialogListener() {
						@Override
						public void onCancel() {
							trackDialog.dismissDialog();
						}

						@Override
						public void onConfirm() {
							trackDialog.dismissDialog();
							Intent intent = new Intent(MapFragmentActivity.this, LoginGuideActivity.class);
							intent.putExtra("igonreback", true);
							startActivity(intent);
						}
					}, "开启足迹功能,请您先登录账户","登录","不开启");
				} else {
					if (mTrackPause) {
						mTrackPause = false;
						ToastHelper.showToast("足迹功能开启");
					} else {
						mTrackPause = true;
						ToastHelper.showToast("足迹功能关闭");
					}
					mMapSharedPreference.putBooleanValue(SharePreferenceKeyEnum.track_pause, mTrackPause);
					setTrackIcon();
					EventBus.getDefault().post(IntBox.of(2));
				}
			}
		});
	}
	/**
	 * A guest always sees the closed icon. Otherwise the icon follows track_pause, which defaults
	 * to true (paused) when unset.
	 */
	public void setTrackIcon() {
		if (LoginPrefs.isIgnoreLogin(this)) {
			iv_track.setImageResource(R.drawable.track_close);
		} else {
			mTrackPause = mMapSharedPreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, true);
			if (mTrackPause) {
				iv_track.setImageResource(R.drawable.track_close);
			} else {
				iv_track.setImageResource(R.drawable.track_start);
			}
		}
	}
	/**
	 * Mirror of the track_pause preference; true means tracing is off.
	 */
	private boolean mTrackPause = true;
	/**
	 * Re-reads track_pause each time. If tracing is on, it creates a trace named by the current
	 * date string, using the service id from resources and the stored mobile number as the
	 * account, and starts it. If tracing is off, it stops the trace.
	 */
	private void startLocationService() {	
		mTrackPause = mMapSharedPreference.getBooleanValue(SharePreferenceKeyEnum.track_pause, true);
		LogHelper.logError(TAG, "startLocationService: mTrackPause = " + mTrackPause);
		traceClientManager = TraceManager.getInstance(MapFragmentActivity.this);
		if (!mTrackPause) {	
			String userEmail = getAccount();
			LogHelper.logError(TAG, "startLocationService: acount = " + userEmail);
			String tranceName = DateStringUtil.getDateString(MapApplication.getContext()); 
			traceClientManager.createTrace(tranceName, getResources().getInteger(R.integer.trace_service_id), userEmail);
			traceClientManager.startTrace();
			
		} else {
			traceClientManager.stopTrace();
		}
	}
	private String getUserEmail(){
		return LoginPrefs.getEmail(this);
	}

    private String getAccount() {
        return LoginPrefs.getMobile(MapApplication.getApplication());
    }

    private String getUserPwd(){
		return LoginPrefs.getPassword(this);
	}
	/**
	 * Set by the reLogin callback before it sends a message: null on success, otherwise the text
	 * to show.
	 */
	private String msg="";
	/**
	 * Consumes every message; the switch has no case for the codes 1 and 2 that reLogin sends.
	 */
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (MapFragmentActivity.this.msg != null)
				switch (msg.what) {
				default:
					break;
				}
			return true;
		}
	};
	Handler handler = new Handler(callback);

	/**
	 * Posts the stored user id and password to the password-check endpoint. A result code of 0
	 * sends message 1. Any other code, or a response the parser cannot read, sets msg and sends
	 * message 2. Network failures are ignored.
	 */
	private void reLogin() {
		String userPwd = getUserPwd();
		String url = UrlConstants.baseUrl + UrlConstants.checkPasswordPath;
		Map<String, String> params = new HashMap<>();
		params.put("userId", LoginPrefs.getId(MapApplication.getApplication()));
		params.put("password", userPwd);

		LocationProvider.post(url, new HttpCallbackListener() {
			@Override
			public void success(byte[] buffer) {
				try {
					ResponseParser parser = new ResponseParser();
					ResponseParser info = parser.parse(buffer, false);
					if (info != null) {
						int resultCode = info.getResultCode();
						if (resultCode == 0) {// success
							msg = null;
							handler.sendEmptyMessage(1);
						} else {
							msg = "账号密码错误,请重新登陆!";
							handler.sendEmptyMessage(2);
						}
					} else {
						msg = "服务器发生异常。";
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
			}
		}

			@Override
			public void failure(Exception e) {
			}
		}, params);
	}
	private GuideDialog guiDialog;
	private GuideWebViewDialog guiWebViewDialog;

	/**
	 * One-shot guide: the flag is cleared before the dialog shows, so it appears at most once even
	 * if dismissed. Confirming the first dialog opens the web-view guide.
	 */
	public void setTrackDialog() {
		if (LoginPrefs.isTrackGuide(this)) {
			LoginPrefs.setTrackGuide(this, false);
			guiDialog = new GuideDialog();
			guiWebViewDialog = new GuideWebViewDialog();
			guiDialog.show(this, new GuideDialog.GuideListener() {
				@Override
				public void onCancel() {
					guiDialog.dismiss();
				}

				@Override
				public void onConfirm() {
					guiDialog.dismiss();
					guiWebViewDialog.show(MapFragmentActivity.this, new GuideWebViewDialog.GuideWebViewListener() {
						@Override
						public void onConfirm() {
							guiWebViewDialog.dismiss();
						}
					}, 0);

				}
			});
		}
	}
	


	/**
	 * Returns the stored rseat flag as it was before this call and sets it to true, so only the
	 * first call can return false.
	 */
	private boolean isFristLogin() {
		 boolean rseat = LoginPrefs.isRseat(this);
		 if (rseat!=true) {
			 LoginPrefs.setRseat(true,this);
		 }
		 return rseat;
	}

	/**
	 * Opens the login screen with an exit marker, logs out on the server, and forces track_pause
	 * to true. The IntBox 2 event then makes startLocationService stop the trace.
	 */
	public void reLoginActivity() {
		Intent intent = new Intent(this, LoginGuideActivity.class);
		intent.putExtra("bundle_exit", "exit_settings");
		startActivity(intent);
		doLogOut();
		mMapSharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, true);
		EventBus.getDefault().post(IntBox.of(2));
	}

	/**
	 * 1 shows the start icon directly before restarting tracing; 2 only re-runs
	 * startLocationService; 3 first refreshes the icon from the preferences. Other values are
	 * ignored.
	 */
	public void onEventMainThread(IntBox event) {
		switch (event.value) {
		case 1:
			iv_track.setImageResource(R.drawable.track_start);
			startLocationService();
			break;
		case 2:
			startLocationService();
			break;
		case 3:
			setTrackIcon();
			startLocationService();
			break;
		}
	}
	/**
	 * Fire-and-forget logout request; both success and failure are ignored.
	 */
	private void doLogOut() {
		String path = UrlConstants.baseUrl + UrlConstants.logoutPath;
		LocationProvider.request(path, new HttpCallbackListener() {

			@Override
			public void success(byte[] buffer) {
			}
			@Override
			public void failure(Exception e) {
			}
		}, null);
	}
	/**
	 * Wraps a route plan result in a bundle under key_navi_data_result and hands it to
	 * IntentController.
	 */
	public void onEventMainThread(RoutePlanData event) {

        NodeFragmentBundle bundle = new NodeFragmentBundle();

        bundle.putObject("key_navi_data_result", event);

        intentController.handleNaviResult(bundle);

    }
}
