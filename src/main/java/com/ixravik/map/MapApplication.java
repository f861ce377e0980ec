/*
 * Application subclass for a plugin host that sets up process-wide services at startup and keeps a
 * list of open activities. onCreate first resolves the fragment registry and initialises modules
 * and analytics in every process. Only when at least 5 MB of storage is free and the process is
 * the main one does it go on to set up toasts, HTTP, the default city code and the offline data
 * path, and to register lifecycle callbacks. Those callbacks add created activities to a
 * synchronized list and remove them when destroyed; finishAllActivities and exitApp work from that
 * list. The static instance and config are null until onCreate has run.
 */
package com.ixravik.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.nordafen.library.okhttp.OkHttpManager;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.IMApplication;
import com.nordafen.plugin.core.ctx.Module;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import proguard.annotation.KeepName;

import unnamed.AdCodeManager;
import unnamed.AppModuleInitializer;
import unnamed.FragmentRegistry;
import unnamed.FragmentRegistryLoader;
import unnamed.LogHelper;
import unnamed.Logger;
import unnamed.StoragePathUtil;

public class MapApplication extends IMApplication{

	/**
	 * Assigned in onCreate, so getApplication returns null and getContext throws before then.
	 */
	private static MapApplication instance;
	
	/**
	 * The synchronized wrapper makes each add, remove and contains call run under the list's lock.
	 */
	private List<Activity> activityList = Collections
			.synchronizedList(new LinkedList<Activity>());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can be loaded
        // before onCreate runs.
        MultiDex.install(this);
        LogHelper.logVerbose("@@@", "attachBaseContext()");
    }

    /**
     * Written once in onCreate by resolveConfig; getConfig returns null before that.
     */
    private static FragmentRegistry config;

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolved before the storage and process checks, so every process gets a registry even
        // when onCreate returns early.
        config = resolveConfig();

        android.os.StrictMode.VmPolicy.Builder builder = new android.os.StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

    	instance = this;
    	AppModuleInitializer.getInstance().init(this);
        configureAnalytics();
        // With under 5 MB free, toast, HTTP, city code, storage path setup and activity tracking
        // are all skipped.
        if(isStorageLow()) return;
        // Secondary processes of the same package stop here, so the rest runs only in the main
        // process.
        if(!isMainProcess(this, getPackageName())) return;
        ToastHelper.init(this);
        OkHttpManager.init(this);

        AdCodeManager.initDefaultCityCode();

        // When the stored offline path is empty, the existing map base path is reused; if that is
        // also empty, a default offline path is computed and written under the map_base_path key
        // instead.
        String offlineDataStorage = StoragePathUtil.getOfflineDataStorage(MapApplication.this);
        if(TextUtils.isEmpty(offlineDataStorage)){
            offlineDataStorage = StoragePathUtil.getMapBasePath(MapApplication.this);

            if(!TextUtils.isEmpty(offlineDataStorage)){
                // 沿用已有的地图基础路径作为离线数据存储路径
                StoragePathUtil.setOfflineDataStorage(MapApplication.this, offlineDataStorage);
            }
            else{
                offlineDataStorage = StoragePathUtil.getOfflineDataPath(MapApplication.this);
                MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.base_path);
                mapSharePreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.map_base_path,offlineDataStorage);
            }
        }
        onLegacyInit();
        registerActivityCallbacks();
    }


    /**
     * Protected so a subclass can supply another registry; the loader decides between DEFAULT and
     * a loaded one.
     */
    protected FragmentRegistry resolveConfig(){
        if(FragmentRegistryLoader.useDefault((Context)this)){
            return FragmentRegistry.DEFAULT;
        }
        else {
            return FragmentRegistryLoader.load(this);
        }
    }

    public static FragmentRegistry getConfig(){
        return config;
    }

    public static boolean isStorageLow() {
        final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The long casts keep the product from overflowing int. For example, 4096-byte blocks ×
        // 1000 available blocks = 4,096,000 bytes, which is below 5,242,880, so the method returns
        // true.
        if ((long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks() < 5242880L) {
            //若存储空间不足5M
            return true;
        }else{
            return false;
        }
    }

    @KeepName
    public static MapApplication getApplication(){
        return instance;
    }

    @KeepName
    public static Context getContext(){
        return getApplication().getApplicationContext();
    }

	private void registerActivityCallbacks() {
        // Lifecycle callbacks exist only from API 14; on older devices activities are tracked
        // through addActivityLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity,
                        Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

					// After finishAllActivities clears the list, the later destroy callbacks
					// return here.
					if (activityList == null || activityList.isEmpty())
						return;
					if (activityList.contains(activity))
						removeActivity(activity);
                }

                @Override
                public void onActivityCreated(Activity activity,
                        Bundle savedInstanceState) {
					// addActivity itself filters out MapFragmentActivity.
					addActivity(activity);
                }
            });
        }
    }

    @SuppressLint("NewApi")
	private void onLegacyInit() {
	}

    /**
     * 配置统计组件
     */
    private void configureAnalytics() {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
    }
    
    @Override
	public boolean isDebug() {
		return Logger.isDebugEnabled();
	}
    
    
    @Override
    public void onHostInitialised() {

    }

    @Override
    public boolean verifyPluginFile(File file) {
        // Every plugin file is accepted without inspection.
        return true;
    }
    
    @Override
    public void onModulesLoaded(List<Module> modules) {

    }
    
    @Override
    public void onPluginsLoadError(Throwable e, boolean interrupt) {

        // String.valueOf turns a null message into the text "null" instead of failing.
        Log.e("@@@", String.valueOf(e.getMessage()));
    }
    
    public void addActivityLegacy(Activity activity){
        int version = Build.VERSION.SDK_INT;
        // Runs only below API 14, where the callbacks are not registered, so no activity is added
        // twice.
        if(version < 14) {
            activityList.add(activity);
        }
    }
    
    public void finishAllActivities() {
        int version = Build.VERSION.SDK_INT;
        if (activityList.size() > 0){

            // Finishes each tracked activity, then empties the list so later destroy callbacks
            // have nothing left to remove.
            for(Activity activity: activityList){
                activity.finish();
            }
            activityList.clear();
        }
    }
    
    public void exitApp() {
        finishAllActivities();
        // Runs after the activities are told to finish and ends the process with status 0.
        System.exit(0);
    }
    
    private boolean isMainProcess(Context context,String yourPackageName) {
		  int pid = android.os.Process.myPid();
		  android.app.ActivityManager mActivityManager = (android.app.ActivityManager) context
		   .getSystemService(context.ACTIVITY_SERVICE);
		  // The first process whose name matches the package, ignoring case, decides the result:
		  // true only if its pid is this process's. The result is false when nothing matches.
		  for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
		    .getRunningAppProcesses()) {
		   if (appProcess.processName.equalsIgnoreCase(yourPackageName)) {
		    return (appProcess.pid == pid);
		   }
		  }
		  return false;
		 }

	public void addActivity(Activity activity) {
		// MapFragmentActivity instances are never tracked, so finishAllActivities leaves them
		// running.
		if (activity instanceof MapFragmentActivity)
			return;
		activityList.add(activity);
        Log.d("@@@","activityList.size = "+activityList.size());
	}

	public void removeActivity(Activity activity) {
		// Removes the first entry equal to the activity, if there is one.
		activityList.remove(activity);
        Log.d("@@@","activityList.size = "+activityList.size());
	}
}
