/*
 * Runs the launch flow: it hosts four fragments in one container and switches among them by index,
 * starting with tab 0, or tab 2 when the intent carries a known "bundle_exit" value. onCreate
 * posts message 2, which reads the cached splash JSON and, if a current image is cached, loads it
 * into adFragment and sets isShowSplashView. Later handler messages pick the next tab from
 * isFirstStart and isShowSplashView, or run doLogin, which either opens the map screen or shows
 * the login guide. On first window focus it asks for phone-state, storage and location permissions
 * together.
 */
package com.ixravik.settings.login;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.permissions.AfterPermissionGranted;
import com.ixravik.settings.permissions.AppSettingsDialog;
import com.ixravik.settings.permissions.PermissionsManager;

import java.util.List;

import unnamed.DateStringUtil;
import unnamed.LoginPrefs;
import unnamed.SplashData;
import unnamed.SplashImageManager;
import unnamed.SplashItem;

public class LoginGuideActivity extends FragmentActivity implements PermissionsManager.PermissionCallbacks,
        PermissionsManager.RationaleCallbacks  {

    private MapSharePreference mapSharePreference;
    private int lastTabIndex = 0;
    private boolean isFirstStart = false;
    private static final String TAG = "LoginGuideActivity";
    SplashImageManager imageManager;
    private boolean isShowSplashView = false;
    private SplashFragment splashFragment = new SplashFragment();
    private LoginGuideFragment loginGuideFragment = new LoginGuideFragment();
    private AdFragment adFragment = new AdFragment();
    private UserGuideFragment userGuideFragment = new UserGuideFragment();
    private int splashTime = 3;
    private String detailed_url;
    /**
     * Order fixes the indices used everywhere: 0 splash, 1 ad, 2 login guide, 3 user guide;
     * selectTab, onBackPressed and the handler depend on it.
     */
    private Fragment[] tabs = {splashFragment,adFragment,loginGuideFragment,userGuideFragment};
    private  static  final  int  RC_STORAGEANDLOCATION_PERM = 123;
    /**
     * Runs on the main thread because it is built with the activity. What 0 chooses the step after
     * tab 0: user guide on first start, the ad tab if showBitmap found an image, else the login
     * check. What 1 goes straight to the login check, and what 2 loads the splash data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isFirstStart) {
                        selectTab(3);
                    } else if (isShowSplashView) {
                        selectTab(1);
                    } else {
                        doLogin();
                    }
                    break;
                case 1:
                    doLogin();
                    break;
                case 2:
                    getSplashJson();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent reaching an activity that is not the task root means the app is
        // already running, so this copy closes and the existing task is shown instead of a second
        // launch screen.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
	    	if (intent != null) {
		        String action = intent.getAction();
		        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
		                && Intent.ACTION_MAIN.equals(action)) {
		            finish();
		            return;
        		}
            }
	    }
        setContentView(R.layout.setting_app_guide);
        mapSharePreference  = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // Defaults to true when the key is absent, so a fresh install counts as a first start and
        // message 0 leads to the user guide.
        isFirstStart = mapSharePreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is_first_start_app,true);
        imageManager = new SplashImageManager();
        // Paired with the decrement in onDestroy; closeIfIdle there relies on this count.
        imageManager.pendingCount++;
        // Posted rather than called, so the splash data is read after onCreate has selected the
        // first tab.
        handler.sendEmptyMessage(2);
        initView();
        MapApplication.getApplication().addActivityLegacy(this);

    }

    public void initView() {
        // All three recognised "bundle_exit" values open the login guide directly; a missing or
        // other value starts at the splash tab.
        if (getIntent()!=null&&getIntent().getStringExtra("bundle_exit")!=null&& "exit_settings".equals(getIntent().getStringExtra("bundle_exit"))){//退出设置
            selectTab(2);
        }else if (getIntent()!=null&&getIntent().getStringExtra("bundle_exit")!=null&& "headImage_settings".equals(getIntent().getStringExtra("bundle_exit"))) {//修改头像设置
            selectTab(2);
        }else if (getIntent()!=null&&getIntent().getStringExtra("bundle_exit")!=null&& "traceSwitch_settings".equals(getIntent().getStringExtra("bundle_exit"))) {//轨迹开关设置
            selectTab(2);
        }else {
            selectTab(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isActivityInit = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag keeps the permission request to the first focus gain, so returning from dialogs
        // or other screens does not ask again.
        if (hasFocus && !isActivityInit) {
            isActivityInit = true;

            storageAndLocationTask();
        }
    }

    /**
     * GetJsonTime holds the day the JSON was last fetched. Same day: show the cached image without
     * refreshing. Older day: refresh, then show what is cached. Nothing stored: refresh only, so
     * no image is shown and isShowSplashView stays false for this launch.
     */
    private void getSplashJson() {
        String date = mapSharePreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.GetJsonTime, "");
        String today = DateStringUtil.getToday();
        if (date != null && date.length() > 0) {
            if (date.equals(today)) {
                showBitmap();
            } else {
                imageManager.refresh(); // get new
                showBitmap();
            }
        } else {
            imageManager.refresh(); // get new
        }

    }

    /**
     * With no cached JSON nothing changes; with invalid JSON the ad tab is turned off. A stored
     * index past the list wraps to 0, e.g. index 5 with 3 items starts at 0. An empty list also
     * gives index 0, and getShowBitmap then returns null, leaving isShowSplashView unchanged.
     */
    private void showBitmap() {
        String splashJsonString = mapSharePreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.SPLAHS_JSON, "");
        if (splashJsonString.length() > 0) {
            int nextShowImageIndex = mapSharePreference.getIntValue(MapSharePreference.SharePreferenceKeyEnum.NextShowImageIndex, 0);
            SplashData splashData = SplashData.parse(splashJsonString);
            if (!splashData.isValid) {
                isShowSplashView = false;
                return;
            }
            if (splashData.items.size() <= nextShowImageIndex) {
                nextShowImageIndex = 0;
            }
            Bitmap bitmap = getShowBitmap(nextShowImageIndex, splashData);
            if (bitmap != null) {
                adFragment.setBitmapAndTime(bitmap, splashTime,detailed_url);
                isShowSplashView = true;
            }
        }
    }
    /**
     * Tries items round-robin from startIndex, e.g. with 3 items and start 2 it checks 2, 0, 1. An
     * item qualifies only if now, in seconds, lies strictly inside its start and end times and its
     * image is cached. The first hit sets splashTime, possibly detailed_url, and stores (index +
     * 1) % size, so index 2 of 3 stores 0. Returns null if none qualifies.
     */
    private Bitmap getShowBitmap(int startIndex, SplashData splashData) {
        long now = System.currentTimeMillis() / 1000;
        int size = splashData.items.size();
        Bitmap bitmap = null;
        for (int i = startIndex; i < size + startIndex; ++i) {
            int index = i % size;
            SplashItem item = splashData.items.get(index);
            if (item.getStartTime() < now && item.getEndTime() > now) {
                bitmap = imageManager.readImage(item.getCacheKey());
                if (bitmap != null) {
                    splashTime = item.getFlashTime();
                    // detailed_url is only overwritten here, so an item without a detail link
                    // keeps any earlier value.
                    if (item.getDetailed() == 1 && item.getDetailedUrl() != null) {
                        detailed_url = item.getDetailedUrl();
                    }
                    mapSharePreference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.NextShowImageIndex, (index + 1) % size);
                    break;
                }
            }
        }
        return bitmap;
    }

    private void doLogin() {
        String phoneStr = LoginPrefs.getMobile(MapApplication.getApplication());
        boolean isloginAlready = LoginPrefs.isLogin(this);
        // All three must hold: a non-blank stored mobile, login not skipped, and a logged-in
        // state. Otherwise the login guide is shown.
        if (!isEmptyString(phoneStr) && !LoginPrefs.isIgnoreLogin(MapApplication.getApplication())&& isloginAlready) {
            startMainActivity();
        } else {
            selectTab(2);
        }
    }

    /**
     * True for null and for strings of only whitespace, e.g. "  ".
     */
    public static boolean isEmptyString(String input) {
        return (input == null || input.trim().length() == 0);
    }

    /**
     * Hides the current tab only if it is visible, then shows the target, or adds it on first use.
     * An index at or past the array length is ignored and lastTabIndex keeps its value.
     */
    public void selectTab(int index){
        if(index >= tabs.length ){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if( tabs[lastTabIndex].isVisible()){
            transaction.hide(tabs[lastTabIndex]);
        }
        Fragment fragment = tabs[index];
        if( fragment.isAdded()){
            transaction.show(fragment);
        }
        else {
            transaction.add(R.id.container,fragment);
        }
        // Allows the switch even after state has been saved, e.g. when a handler message arrives
        // late; the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        lastTabIndex = index;
    }

    public void startMainActivity(){
        Intent mainIntent = new Intent(this, MapFragmentActivity.class);
        startActivity(mainIntent);
        // This activity was registered through addActivityLegacy in onCreate.
        MapApplication.getApplication().finishAllActivities();
    }

    public Handler getHandler() {
        return handler;
    }


    @Override
    public void onBackPressed() {
        // Back is ignored on tabs 0 and 1, so the splash and ad screens cannot be skipped with it.
        if (lastTabIndex == 2 || lastTabIndex == 3)
        {
            super.onBackPressed();
            MapApplication.getApplication().finishAllActivities();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageManager != null) {
            // The decrement is done under the manager's lock before closeIfIdle checks the count,
            // and the field is then cleared.
            synchronized (imageManager) {
                imageManager.pendingCount--;
            }
            imageManager.closeIfIdle();
            imageManager = null;
        }
    }

    /**
     * Despite the name, it also includes phone state; all three are requested in one call.
     */
    private static final String[] LOCATION_AND_STORAGE =
            {   Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

    private boolean hasStorageAndLocationPermission() {
        return PermissionsManager.hasPermissions(this, LOCATION_AND_STORAGE);
    }
    private boolean hasLocationPermission() {
        return PermissionsManager.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    private boolean hasStoragePermission() {
        return PermissionsManager.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    private boolean hasPhoneStatePermission() {
        return PermissionsManager.hasPermissions(this, Manifest.permission.READ_PHONE_STATE);
    }


    @AfterPermissionGranted(RC_STORAGEANDLOCATION_PERM)
    private void storageAndLocationTask() {
        Log.d(TAG, "storageAndLocationTask()");
        // Requests only if any of the three is missing, passing the same request code as the
        // annotation above.
        if (!hasStorageAndLocationPermission()) {
            PermissionsManager.requestPermissions(this,
                    getString(R.string.rationale_location_storage),
                    RC_STORAGEANDLOCATION_PERM, LOCATION_AND_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to PermissionsManager
        PermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // If any denied permission can no longer be requested, show a dialog
        // directing the user to enable it in app settings.
        if (PermissionsManager.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d(TAG, "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d(TAG, "onRationaleDenied:" + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // returning from the app settings screen
        if (requestCode == 16061) {
            // Formats a yes or no for phone state, storage and location, in that order, after the
            // user returns from the settings screen.
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);

            String msg = getString(R.string.returned_from_app_settings_to_activity,
                    hasPhoneStatePermission() ? yes : no,
                    hasStoragePermission() ? yes : no,
                    hasLocationPermission() ? yes : no);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }


}
