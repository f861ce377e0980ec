/*
 * Decides, in a started service, whether a one-time guide page should still be shown. onStart
 * first dismisses any showing popup, then reads the guidepage_id extra and asks consumeGuideShown,
 * which both checks and clears the stored flag in MapSharePreference. When it answers false,
 * dismissAndStop closes the popup and stops the service. Every step catches its exceptions and
 * logs them through ErrorLogger.
 */
package com.ixravik.settings.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.PopupWindow;

import com.ixravik.map.util.MapSharePreference;

import unnamed.ErrorLogger;

public class UserGuideService extends Service {
    private PopupWindow popupWindow;

    public UserGuideService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // A missing extra falls back to guide 1. A null intent throws here, and the catch
            // below logs it.
            int guidePageId = intent.getIntExtra("guidepage_id", 1);
            if (!consumeGuideShown(guidePageId)) {
                dismissAndStop();
                return;
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * 检查指定引导页是否需要显示，若需要，顺便在此处更新相关配置
     *
     * @param guidePageId 引导页ID
     * @return true-需要显示，false-否
     */
    private boolean consumeGuideShown(int guidePageId) {
        try {
            MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);

            // Only guide 1 is handled. The first call finds guide_map_show unset or true, stores
            // false and returns true, so each later call falls through to false. Any other id also
            // returns false.
            switch (guidePageId) {
                case 1:
                    if(preference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.guide_map_show, true)){
                        preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.guide_map_show,false);
                        return true;
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }

    private void dismissAndStop() {
        try {
            // 关闭引导页
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // 停止本服务
            Intent intent = new Intent();
            // The explicit class names this service, so stopService ends the running instance.
            intent.setClass(this, UserGuideService.class);
            stopService(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
