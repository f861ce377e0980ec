/*
 * Builds the settings page, loads two saved switches into its check boxes, and handles the page's
 * clicks. Some clicks are handled by methods marked with @Action, which carry a view id; the
 * others go through onClick, which compares the clicked view by identity. Clearing the cache runs
 * in three steps: cleanCacheClick shows a confirm dialog, delAllCache clears data on a worker
 * thread, and the handler closes the loading dialog on its message. The fragment registers with
 * EventBus in onNodeCreateView and unregisters in onNodeDestroy; an IntBox with value 1 reloads
 * the footprint switch. The Wi-Fi auto-update choice is only saved in onNodePause.
 */
package com.ixravik.settings.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.container.action.Action;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.controller.RouteHistoryManager;
import com.ixravik.settings.fragment.secondary.NewSysNaviSettingFragment;
import com.ixravik.settings.fragment.secondary.SwitchCityNodeFragment;
import com.ixravik.settings.fragment.secondary.SysAboutFragment;
import com.ixravik.settings.fragment.secondary.SysMapSettingFragment;
import com.ixravik.settings.login.LoginGuideActivity;
import com.ixravik.settings.offlinemap.fragment.TabFragment;
import com.qualelin.api.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.io.File;

import unnamed.CustomDialog2;
import unnamed.DialogUtil;
import unnamed.IntBox;
import unnamed.LocationProvider;
import unnamed.LoginPrefs;
import unnamed.Logger;
import unnamed.SearchHistoryManager;

@Action.PageInject(name = "设置", value = R.layout.setting_main_fragment)
public class IxraVikSettingFragment extends MapNodeFragment implements View.OnClickListener {
    /**
     * Intent extra key sent with the value true when the login guide is started.
     * UserSettingFragment declares the same string.
     */
    public static final String IGONREBACK = "igonreback";
    private RelativeLayout wifiUpdateSwitch;
    private MapSharePreference mapSharedPreference;
    private CheckBox checkBoxWifiAutoUpdate;
    private RelativeLayout about;
    private TextView currentVersion;
    private TextView currentCity;
    private RelativeLayout switchCityRL;
    private RelativeLayout naviSetting;
    private RelativeLayout clearCache;
    private OperationListener operationListener;
    private Dialog alert;
    /**
     * True means footprint tracking is off, and the check box shows the opposite. It defaults to
     * true when the preference is missing.
     */
    private boolean trackPause = true;
    private RelativeLayout trackFlag;
    private CheckBox trackCheck;
    /**
     * Kept in a field so the dialog's own callbacks can dismiss it.
     */
    private CustomDialog2 trackDialog = null;
    private Dialog dialog;
    /**
     * delDirectory reads this before each file delete. While it is false, deletion stops at the
     * first file and leaves that directory and the rest in place.
     */
    private boolean isDeleteFlag = true;


    /**
     * Shared by the cancel button and the outside area of the clear-cache dialog. It dismisses
     * whichever dialog alert holds at that moment.
     */
    private View.OnClickListener cancel_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alert.dismiss();
        }
    };

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must be paired with the unregister in onNodeDestroy, or onEventMainThread never
        // receives IntBox events.
        EventBus.getDefault().register(this);
        LocationProvider.getTopActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View v = inflater.inflate(R.layout.setting_main_fragment, container, false);
        ((TextView) v.findViewById(R.id.title_text_name)).setText(R.string.soft_setting);
        ((ImageButton) v.findViewById(R.id.title_btn_right)).setVisibility(View.INVISIBLE);
        mapSharedPreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        initView(v);
        // The map centre becomes a GeoPoint, longitude first, to look up a city name. If there is
        // no centre or no city, the label keeps its layout text.
        LatLng latLng = getMapHolder().getMapCenter();
        if (latLng != null) {
            GeoPoint point = new GeoPoint(latLng.longitude, latLng.latitude);
            if (point != null) {
                String city = point.getCity();
                if (city != null) {
                    currentCity.setText("当前城市：" + city);
                }
            } else {
                currentCity.setText("");
            }
        }

        // Auto-update defaults to on when nothing is saved. Later toggles stay in the check box
        // until onNodePause writes them.
        checkBoxWifiAutoUpdate.setChecked(mapSharedPreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.wifiAutoUpdateEnabled, true));
        trackPause = mapSharedPreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, true);
        trackCheck.setChecked(!trackPause);
        switchCityRL.setOnClickListener(this);
        wifiUpdateSwitch.setOnClickListener(this);
        trackFlag.setOnClickListener(this);
        naviSetting.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        // checkUpdate and closeBtn are assigned in initView, so initView has to run before these
        // listener calls.
        checkUpdate.setOnClickListener(this);
        about.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        initListener();
        return v;
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        EventBus.getDefault().unregister(this);
    }

    private ImageButton closeBtn;

    /**
     * clearAllData is called from delAllCache's worker thread with the application context. It
     * clears route history cookies and all search history.
     */
    private void initListener() {
        operationListener = new OperationListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void clearAllData(Context context) {
                new RouteHistoryManager(context).delHistoryCookie();
                SearchHistoryManager.getInstance(context).clearAll();
            }
        };
    }


    private RelativeLayout checkUpdate;

    private void initView(View v) {
        wifiUpdateSwitch = (RelativeLayout) v.findViewById(R.id.auto_update_app);
        trackFlag = (RelativeLayout) v.findViewById(R.id.track_flag);
        checkUpdate = (RelativeLayout) v.findViewById(R.id.check_update);
        currentVersion = (TextView) v.findViewById(R.id.current_version);
        currentCity = (TextView) v.findViewById(R.id.tv_current_city);
        switchCityRL = (RelativeLayout) v.findViewById(R.id.rl_switch_city);
        naviSetting = (RelativeLayout) v.findViewById(R.id.navi_setting);
        clearCache = (RelativeLayout) v.findViewById(R.id.clear_cache);
        about = (RelativeLayout) v.findViewById(R.id.about);

        // Only the part of versionName before the first underscore is shown; for example,
        // "3.2.1_beta" shows as "v3.2.1". If the package is not found, the label keeps its layout
        // text.
        PackageManager pm = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
            String versionCodeAndName = packInfo.versionName;
            String[] versionNameArray = versionCodeAndName.split("_");
            currentVersion.setText("当前版本：v" + versionNameArray[0]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        checkBoxWifiAutoUpdate = (CheckBox) v.findViewById(R.id.check_auto_update_app);
        closeBtn = (ImageButton) v.findViewById(R.id.title_btn_left);
        trackCheck = (CheckBox) v.findViewById(R.id.check_track_flag);
    }

    @Action(name = "离线地图", value = R.id.offline_layout)
    private void mapOfflineClick(View view) {
        startFragment(TabFragment.class);
    }


    @Action(name = "地图设置", value = R.id.map_setting)
    private void mapSettingsClick(View view) {
        startFragment(SysMapSettingFragment.class);
    }

    @Action(name = "导航设置", value = R.id.navi_setting)
    private void naviSettingsClick(View view) {
        startFragment(NewSysNaviSettingFragment.class);
    }

    @Action(name = "城市切换", value = R.id.rl_switch_city)
    private void switchCityClick(View view) {
        NodeFragmentBundle args = new NodeFragmentBundle();
        // Opens the city switcher with the value 1 under "SWITCH_CITY_FOR".
        args.putInt("SWITCH_CITY_FOR", 1);
        startFragment(SwitchCityNodeFragment.class, args);
    }

    @Action(name = "清理缓存", value = R.id.clear_cache)
    private void cleanCacheClick(View view) {
        // A new dialog is made on each click and stored in alert, so the shared cancel_listener
        // dismisses this one.
        alert = new Dialog(getActivity(), R.style.custom_dlg);
        View.OnClickListener ok_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed first, so the loading dialog from delAllCache takes
                // its place.
                alert.dismiss();
                delAllCache();
            }
        };
        View view1 = View.inflate(getContext(), R.layout.map_custom_dialog, null);
        view1.findViewById(R.id.dialog_ok).setOnClickListener(ok_listener);
        view1.findViewById(R.id.dialog_cancel).setOnClickListener(cancel_listener);
        // A tap on the dialog's outer layout counts as cancel.
        view1.findViewById(R.id.layout_out).setOnClickListener(cancel_listener);
        alert.setContentView(view1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        alert.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        alert.show();
    }

    @Action(name = "关于", value = R.id.about)
    private void aboutClick(View view) {
        startFragment(SysAboutFragment.class);
    }

    @Action(name = "检查更新", value = R.id.check_update)
    private void checkUpdateClick(View view) {
        // The intent targets the current top activity's own class with a custom action, so that
        // activity has to handle "action.qualelin.checkappupdate".
        Intent intent = new Intent(getContext(), LocationProvider.getTopActivity().getClass());
        intent.setAction("action.qualelin.checkappupdate");
        startActivity(intent);
    }

    /**
     * Only three views have a branch here. Clicks on the other views that have this listener do
     * nothing in this method.
     */
    @Override
    public void onClick(View v) {
        if (v == wifiUpdateSwitch) {
            // Only the check box changes here; the value is saved in onNodePause.
            checkBoxWifiAutoUpdate.toggle();
        } else if (v == closeBtn) {
            finishFragment();
        } else if (v == trackFlag) {
            // In ignore-login mode the switch does not change. The user is asked to log in, and
            // confirming opens the login guide.
            if (LoginPrefs.isIgnoreLogin(getActivity())) {
                trackDialog = new CustomDialog2();
                trackDialog.showDialog(getActivity(), new CustomDialog2.DialogListener() {
                    @Override
                    public void onConfirm() {
                        trackDialog.dismissDialog();
                        startIngActivity();
                    }

                    @Override
                    public void onCancel() {
                        trackDialog.dismissDialog();
                    }
                }, "开启足迹功能,请您先登录账户", "登录", "不开启");
            } else {
                // trackPause is flipped and saved, and the check box is toggled so it keeps
                // showing !trackPause. Then an IntBox with value 3 is posted to EventBus.
                if (trackPause) {
                    trackPause = false;
                    ToastHelper.showToast("足迹功能开启");
                } else {
                    trackPause = true;
                    ToastHelper.showToast("足迹功能关闭");
                }
                mapSharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, trackPause);
                trackCheck.toggle();
                EventBus.getDefault().post(IntBox.of(3));
            }
        }
    }

    public void startIngActivity() {
        Intent intent = new Intent(getActivity(), LoginGuideActivity.class);
        intent.putExtra(IGONREBACK, true);
        intent.putExtra("bundle_exit", "traceSwitch_settings");
        startActivity(intent);
    }

    /**
     * The loading dialog is shown on the calling thread, and the clearing runs on a new thread.
     * Message 0 is sent whether or not operationListener is set, so the dialog is always
     * dismissed. removecache runs after that message, so the toast can appear before the map cache
     * is removed.
     */
    private void delAllCache() {
        dialog = DialogUtil.createLoadingDialog("正在清理缓存...");
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                if (operationListener != null) {
                    operationListener.clearAllData(getContext().getApplicationContext());
                    operationListener.onComplete();
                    Message message = handler.obtainMessage(0);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(0);
                    handler.sendMessage(message);
                }
                getMapHolder().getMapController().removecache();
            }
        }.start();
    }

    /**
     * handleMessage ignores the message's contents. Any exception while dismissing or reading
     * resources, such as a null dialog or a detached fragment, is logged instead of thrown.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                dialog.dismiss();
                ToastHelper.showToast(getResources().getString(R.string.history_has_del));
            } catch (Exception e) {
                Logger.logError(e);
            }
            return false;
        }
    });

    /**
     * Deletes recursively, depth first. An empty directory is deleted at once; otherwise its files
     * and subdirectories are removed, then the directory itself. When listFiles returns null,
     * which happens for a non-directory or an I/O error, nothing is deleted.
     */
    private void delDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            if (files.length == 0) {
                dir.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        if (!isDeleteFlag) {
                            return;
                        }
                        files[i].delete();
                    } else if (files[i].isDirectory()) {
                        delDirectory(files[i]);
                    }
                }
                dir.delete();
            }
        }
    }


    /**
     * The callback used by delAllCache; clearAllData runs before onComplete, and both run on the
     * worker thread.
     */
    public interface OperationListener {
        void onComplete();

        void clearAllData(Context context);
    }

    /**
     * With greenrobot EventBus, this method name delivers on the main thread. Only the value 1 is
     * handled: the saved track_pause is read again and shown in the check box.
     */
    public void onEventMainThread(IntBox event) {
        if (event.value == 1) {
            trackPause = mapSharedPreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.track_pause, true);
            trackCheck.setChecked(!trackPause);
        }
    }


    @Override
    public void onNodePause() {
        // Saves the auto-update check box and commits before the superclass pause runs.
        mapSharedPreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.wifiAutoUpdateEnabled, checkBoxWifiAutoUpdate.isChecked());
        mapSharedPreference.commit();
        super.onNodePause();
    }
}
