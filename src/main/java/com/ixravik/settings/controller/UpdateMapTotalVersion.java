/*
 * Checks a server for a newer app build, prompts the user, downloads the APK and offers to install
 * it; it also keeps downloaded offline map cities up to date. A reply goes from requestUpdateInfo
 * to AppUpdateCallBack, then to handleUpdateInfo for auto checks or handleCheckResult for manual
 * ones. Those either reuse a finished APK through showDownloadedApkDialog or lead via
 * showUpdateDialogAsync and promptAndDownload to startDownload. saveDir, downloadFileName and
 * apkFileName are shared by these steps and must be filled first. Download state is mirrored into
 * preference keys so a later connectivity broadcast or restart can resume it.
 */
package com.ixravik.settings.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.Callback;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.AppUtil;
import com.nordafen.library.util.FileUtil;
import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.settings.appdownload.MyProgress;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import unnamed.AppContextHolder;
import unnamed.AppUrlConfig;
import unnamed.DateStringUtil;
import unnamed.DownloadManager;
import unnamed.DownloadNotifier;
import unnamed.ErrorLogger;
import unnamed.LoadingDialog;
import unnamed.StoragePathUtil;
import unnamed.UrlConstants;
import unnamed.VersionInfo;

public class UpdateMapTotalVersion implements OfflineMapManager.OfflineMapDownloadListener {
    /**
     * Sent as the request's type parameter and kept in updateCheckType; "auto" routes the reply to
     * handleUpdateInfo with prompt suppression, "check" routes it to handleCheckResult and toasts
     * when nothing newer exists.
     */
    private static final String checkType_auto = "auto";
    private static final String checkType_check = "check";
    /**
     * Shown while a request runs; both callback outcomes dismiss it, and cancelling it cancels the
     * HTTP request.
     */
    LoadingDialog checkingDialog;
    /**
     * Package-visible so NetworkChangeReceiver can read IsBackgroundDownload; also holds
     * FinishName, UpdateMapUrl, app_uct and the reflected VersionInfo fields.
     */
    MapSharePreference preference;
    /**
     * Created lazily by updateProgress; a manual check cancels and clears it in startDownload so
     * the next download gets a fresh one.
     */
    private DownloadNotifier downloadNotifier;
    private Dialog progressDialog;
    private Dialog updateDialog;
    /**
     * Last path segment of the download URL; the in-progress file is saveDir + this + ".tmp".
     */
    private String downloadFileName;
    private MyProgress progressBar;
    /**
     * Concatenated directly with file names, with no separator added at the point of use.
     */
    private String saveDir;
    /**
     * Final name of the finished APK, either built by buildApkFileName or read back from
     * FinishName.
     */
    private String apkFileName;
    /**
     * Stored by startDownload and read once by createProgressDialog when the progress dialog is
     * first built.
     */
    private boolean forceUpdate;
    /**
     * Passed to DownloadManager.startTask as the progress target and used to post the
     * downloaded-APK dialog.
     */
    public Handler handler;
    private int updateType;
    /**
     * Type of the most recent request; it stays null until requestUpdateInfo runs and is
     * overwritten by each new request.
     */
    private String updateCheckType;
    /**
     * Last accepted server reply; startBackgroundDownload rebuilds it from preferences when it is
     * null, as after a restart.
     */
    private VersionInfo updateInfo;
    /**
     * True when the download should run without the progress dialog; mirrored in the
     * IsBackgroundDownload preference at several points.
     */
    boolean backgroundDownload;
    private Activity activity;
    /**
     * Update prompts are posted here so they run on this handler's thread rather than the
     * callback's.
     */
    private Handler mainHandler;
    /**
     * Source of the downloaded offline cities; this object also implements its download listener.
     */
    private OfflineMapManager offlineMapManager;

    /**
     * Abandons any running APK download: cancels the task keyed by the stored UpdateMapUrl, drops
     * the notification and progress dialog, and clears IsDownload so a later check starts over.
     */
    public void resetDownloadState() {
        // This local shadows the field, so both the URL read and the IsDownload write below use
        // the appDownloadUrl preference file, not the field's preference.
        MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.appDownloadUrl);
        String url = preference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateMapUrl, "");
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.getInstance().cancelTask(url);
        }
        if (downloadNotifier != null) {
            downloadNotifier.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsDownload, false);
    }

    public void updateOfflineCities() {
        try {
            // Defaults to true, so offline city updates run unless the switch has been turned off.
            boolean autoDownloadOfflineMap = DateStringUtil.getDefaultPreference()
                    .getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.wifiAutoUpdateOfflineMapEnabled, true);
            // Only network code 1, which handleUpdateInfo's comments mark as Wi‑Fi, triggers
            // updates.
            if (autoDownloadOfflineMap && NetworkUtil.getCheckNetWork(activity) == 1) {
                ArrayList<OfflineMapCity> cities = offlineMapManager.getDownloadOfflineMapCityList();
                if (cities != null && cities.size() > 0) {
                    // A QualelinException from any city leaves the loop, so the remaining cities
                    // wait for the next call.
                    for (int i = 0; i < cities.size(); i++) {
                        offlineMapManager.updateOfflineCityByName(cities.get(i).getCity());
                    }
                }
            }
        } catch (QualelinException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or resumes the APK download from values saved in preferences rather than from a fresh
     * reply. It returns early when the finished APK already exists or DownloadManager already runs
     * a task for the URL, so repeated connectivity broadcasts don't start duplicates.
     */
    public void startBackgroundDownload(int updateType) {
        backgroundDownload = preference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsBackgroundDownload, false);
        // A stored background download only continues on Wi‑Fi (code 1) with auto-update on; a
        // foreground one is not gated here.
        if (backgroundDownload) {
            if (!isWifiAutoUpdateEnabled() || 1 != NetworkUtil.getCheckNetWork(activity)) {
                return;
            }
        }
        String url = preference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateMapUrl, "");
        if (updateInfo == null) {
            try {
                // Rebuilds the reply from fields saved by saveUpdateInfoToPrefs; failures are only
                // logged and updateInfo stays null.
                updateInfo = loadUpdateInfoFromPrefs();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        apkFileName = preference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.FinishName, "");
        boolean force = preference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsForceUpdateApp, false);
        setDownloadPaths(url);
        // 0 means no progress UI, 2 means progress in the notifier only; showType 1, the progress
        // dialog, is used only by the upgrade button.
        int showType = backgroundDownload ? 0 : 2;
        // A file already renamed to FinishName means the download finished earlier, so there is
        // nothing left to do.
        if (new File(saveDir + apkFileName).exists()) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            // Keyed by URL, so a download already in flight is never started twice.
            if (DownloadManager.getInstance().isTaskActive(url)) {
                return;
            }
            promptAndDownload(url, updateType, force, showType);
        }
    }

    public void checkUpdate() {
        requestUpdateInfo(checkType_check, true);
    }

    /**
     * Sends the check type, the build number taken from the version name and the numeric version
     * code; AppUpdateCallBack handles the reply asynchronously. updateCheckType is set before
     * sending so the callback knows which flow started the request.
     */
    public void requestUpdateInfo(final String checkType, final boolean showLoadingDialog) {
        this.updateCheckType = checkType;
        String url = AppUrlConfig.getUpdateUrl() + UrlConstants.updateJsonPath;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", checkType);
        params.put("build", getBuildNumber());
        params.put("appver", "" + AppUtil.getAppVersionCode(MapApplication.getApplication()));
        Callback.Cancelable cancelable = AppContextHolder.sendRequest(url, new AppUpdateCallBack(), params);
        if (showLoadingDialog) {
            showCheckingDialog(cancelable);
        }
    }

    private String getBuildNumber() {
        String ver = AppUtil.getAppVersionName(MapApplication.getApplication());
        if (ver == null) {
            return "0";
        }
        if (ver.contains(" ")) {
            int index = ver.lastIndexOf(" ");
            ver = ver.substring(0, index);
        }
        String[] parts = ver.split("[.]");
        if (parts.length < 4) {
            return "0";
        }
        return parts[3];
    }

    /**
     * For appName "X" and code "120" this gives "SampleMap_X_120". The name has no extension and
     * is both the FinishName value and the target of the .tmp rename.
     */
    private String buildApkFileName(VersionInfo updateInfo) {
        String name = "SampleMap_" + updateInfo.appName + "_" + updateInfo.code;
        return name;
    }

    private void promptAndDownload(final String url, final int updateType, final boolean forceUpdate,
                                   final int showType) {
        if (1 == NetworkUtil.getCheckNetWork(MapApplication.getContext()) && !TextUtils.isEmpty(url)
                && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
            startDownload(url, updateType, forceUpdate, showType);
            return;
        }
        if (0 != NetworkUtil.getCheckNetWork(MapApplication.getContext()) && 1 != NetworkUtil.getCheckNetWork(MapApplication.getContext())
                && !TextUtils.isEmpty(url) && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1) && activity != null) {
            String text = "您正在非WIFI网络环境下载，\n\n可能产生流量费用，请确认是否下载？";
            // When forced, the negative button is labelled as exit and quits the app; otherwise it
            // only closes the dialog.
            showUpdateDialog(text, "确定", forceUpdate ? "退出" : "取消", new View.OnClickListener() {
                public void onClick(View v) {
                    updateDialog.dismiss();
                    if (!TextUtils.isEmpty(url) && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
                        startDownload(url, updateType, forceUpdate, showType);
                    }
                }
            }, new View.OnClickListener() {
                public void onClick(View v) {
                    updateDialog.cancel();
                    if (forceUpdate) {
                        exitApp();
                    }
                }
            }, forceUpdate);
            return;
        }
        // Also reached with a network present if the URL lacks an http scheme.
        if (forceUpdate) {
            String text = "您当前没有网络，请联网后继续重新打开应用";
            showUpdateDialog(text, "退出", "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();

                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.cancel();
                    exitApp();
                }
            }, forceUpdate);
            return;
        }

    }

    /**
     * Lets MapFragmentActivity run its exit handling, then ends the process with System.exit(0),
     * so nothing after a call to this runs.
     */
    private void exitApp() {

        if (activity != null && activity instanceof MapFragmentActivity) {

            ((MapFragmentActivity) activity).onExitAppConfirmed();
        }

        System.exit(0);
    }

    /**
     * Starts the DownloadManager task writing to saveDir + downloadFileName + ".tmp" and reporting
     * to handler, so setDownloadPaths must have run for this URL. FinishName is cleared first and
     * written again only by finishDownloadedFile after the rename.
     */
    private void startDownload(String url, int updateType, boolean forceUpdate, final int showType) {
        // A manual check drops the old notifier so updateProgress builds a fresh one for this
        // download.
        if (updateCheckType != null && updateCheckType.equals(checkType_check)) {
            if (downloadNotifier != null) {
                downloadNotifier.cancel();
                downloadNotifier = null;
            }
        }
        if (showType == 1) {
            showProgressDialog(0);
        } else if (showType == 2) {
            updateProgress(0);
        }
        // Only optional downloads from auto checks with Wi‑Fi auto-update on are flagged as
        // background here; the preference is not written in this method.
        if (isWifiAutoUpdateEnabled() && !forceUpdate && updateCheckType != null && updateCheckType.equals(checkType_auto)) {
            backgroundDownload = true;
        }
        this.forceUpdate = forceUpdate;
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.FinishName, "");
        DownloadManager.getInstance().startTask(url, saveDir + downloadFileName + ".tmp", handler, -1);
    }

    /**
     * Returns true when saveDir + apkFileName already exists, telling callers to skip the
     * download; it then marks the notifier complete and posts an install dialog on handler.
     * Returns false when the file is missing, leaving the download path to the caller.
     */
    private boolean showDownloadedApkDialog(final VersionInfo updateInfo, final boolean forceUpdate) {
        final File apkFile = new File(saveDir + apkFileName);
        if (apkFile.exists()) {
            if (downloadNotifier != null) {
                downloadNotifier.notifyDownloadComplete(apkFile);
            }
            // && binds tighter than ||, so this returns without a dialog when updates are
            // disabled, or when downloads aren't allowed and the update isn't forced.
            if (isUpdateDisabled() || !isDownloadAllowed() && !forceUpdate) {
                return true;
            }
            handler.post(new Runnable() {
                public void run() {
                    // The activity may have gone away between posting and running.
                    if (activity == null) {
                        return;
                    }

                    String negative = forceUpdate ? "退出" : "忽略";
                    OnClickListener positiveFun = null;
                    OnClickListener negativeFun = null;
                    String text = "";
                    // The two branches differ only in how install starts: with update info it uses
                    // the application context with NEW_TASK, without it uses the activity if one
                    // is present.
                    if (updateInfo != null) {
                        positiveFun = new OnClickListener() {
                            public void onClick(View v) {
                                // The file can be deleted while the dialog is open; then the
                                // download state is reset and a manual check runs again.
                                if (apkFile.exists()) {
                                    Intent installAppIntent = new Intent();
                                    installAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installAppIntent.setAction(Intent.ACTION_VIEW);
                                    UpdateManager.setApkData(MapApplication.getContext(), installAppIntent, apkFile);
                                    MapApplication.getContext().startActivity(installAppIntent);
                                } else {
                                    if (updateDialog != null) {
                                        updateDialog.dismiss();
                                    }
                                    resetDownloadState();
                                    checkUpdate();
                                }
                            }
                        };
                        negativeFun = new OnClickListener() {
                            public void onClick(View v) {
                                updateDialog.cancel();
                                if (forceUpdate) {
                                    exitApp();
                                } else {
                                    // Each ignore adds one to app_uct; shouldSkipPrompt stops
                                    // prompting for the same code once the count passes 3, so
                                    // after four ignores.
                                    int count = preference.getIntValue(
                                            MapSharePreference.SharePreferenceKeyEnum.app_uct, 0);
                                    preference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.app_uct,
                                            count + 1);
                                }
                            }
                        };
                        text = "已发现新版本\n\n新版本已下载完成,您必须安装才能继续使用！";
                        if (!forceUpdate) {
                            text = "已发现新版本\n\n新版本已下载完成,是否安装？";
                        }
                        showUpdateDialog(text, "立即安装", negative, positiveFun, negativeFun, forceUpdate);
                    } else {
                        positiveFun = new OnClickListener() {
                            public void onClick(View v) {
                                if (apkFile.exists()) {
                                    Intent installAppIntent = new Intent();
                                    installAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installAppIntent.setAction(Intent.ACTION_VIEW);
                                    UpdateManager.setApkData(MapApplication.getContext(), installAppIntent, apkFile);
                                    if (activity != null) {
                                        activity.startActivity(installAppIntent);
                                    }
                                } else {
                                    if (updateDialog != null) {
                                        updateDialog.dismiss();
                                    }
                                    resetDownloadState();
                                    checkUpdate();
                                }
                            }
                        };
                        negativeFun = new OnClickListener() {
                            public void onClick(View v) {
                                updateDialog.cancel();
                                if (forceUpdate) {
                                    exitApp();
                                } else {
                                    int count = preference.getIntValue(
                                            MapSharePreference.SharePreferenceKeyEnum.app_uct, 0);
                                    preference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.app_uct,
                                            count + 1);
                                }
                            }
                        };
                        text = "已发现新版本\n\n新版本已下载完成,您必须安装才能继续使用！";
                        if (!forceUpdate) {
                            text = "已发现新版本\n\n新版本已下载完成,是否安装？";
                        }
                        showUpdateDialog(text, "立即安装", negative, positiveFun, negativeFun, forceUpdate);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void setDownloadPaths(String url) {
        if (url == null || url.equals("")) {
            return;
        }
        downloadFileName = url.substring(url.lastIndexOf("/") + 1);
        saveDir = StoragePathUtil.resolveMapBasePath(AppContextHolder.getContext());
        if (!TextUtils.isEmpty(saveDir) && saveDir.indexOf("data/data") == -1) {
            saveDir += "/Qualelin/apk/";
        }
    }

    /**
     * Renames the finished .tmp file to apkFileName through FileUtil and records FinishName, even
     * when the renamed file is missing. It returns the final file, or null when the file is absent
     * or the permission step fails.
     */
    private File finishDownloadedFile() {
        FileUtil.dealTheFileByCompelete(saveDir + downloadFileName + ".tmp", saveDir + apkFileName);
        File destFile = new File(saveDir + apkFileName);
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.FinishName, apkFileName);
        if (!destFile.exists()) {
            return null;
        }
        if (!TextUtils.isEmpty(saveDir)) {
            // Files under data/data get AppUtil.permation before install; any non-zero result is
            // treated as failure.
            if (saveDir.indexOf("data/data") != -1) {
                int result = AppUtil.permation(destFile);
                if (result != 0) {
                    ToastHelper.showToast("获取安装权限失败");
                    return null;
                }
            }
        }
        return destFile;
    }

    /**
     * Does nothing without an activity; the dialog is built on first use and reused afterwards.
     */
    public void showProgressDialog(int progress) {
        if (activity == null) {
            return;
        }
        if (progressDialog == null) {
            createProgressDialog();
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Builds the progress dialog once. For forced updates the back button is hidden and the dialog
     * can't be cancelled. Otherwise the back button sends the download to the background and saves
     * IsBackgroundDownload as true. forceUpdate is read only here, so a reused dialog keeps its
     * first setting.
     */
    private void createProgressDialog() {
        progressDialog = new Dialog(activity);
        View v;
        v = View.inflate(activity, R.layout.setting_ishow_update_progress, null);

        progressBar = (MyProgress) v.findViewById(R.id.progress_horizontal);
        progressDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置为透明背景

        View backHome = v.findViewById(R.id.back_btn);
        if (forceUpdate) {
            backHome.setVisibility(View.GONE);
            progressDialog.setCancelable(false);
        } else {
            backHome.setVisibility(View.VISIBLE);
            progressDialog.setCancelable(true);
        }
        backHome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.cancel();
                backgroundDownload = true;
                preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsBackgroundDownload,
                        backgroundDownload);
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only acts when no notifier exists. updateProgress then creates one, so it is
                // non-null by the time the completed file is reported below.
                if (activity == null) {
                    return;
                }

                if (downloadNotifier != null) {
                    return;
                }

                // Reads the last progress saved under mapProgress; at 100 the .tmp file is
                // finalised and reported as complete.
                int progress = preference.getIntValue(MapSharePreference.SharePreferenceKeyEnum.mapProgress, 0);
                updateProgress(progress);
                if (progress == 100) {
                    File updateFile = finishDownloadedFile();
                    if (updateFile == null) {
                        return;
                    }

                    downloadNotifier.notifyDownloadComplete(updateFile);
                }
            }
        });
    }

    /**
     * Creates the notifier on first use with the app label and id 1, then forwards the progress
     * value to it.
     */
    private void updateProgress(int progress) {
        if (downloadNotifier == null) {
            downloadNotifier = new DownloadNotifier(activity, "示例地图", 1);
        }

        if (updateType != 3) {
            downloadNotifier.showProgress(progress);
        } else {
            downloadNotifier.showProgress(progress);
            downloadNotifier.notifyDownloadFailed(progress);
        }
    }

    /**
     * Handles the update server's reply for the outer object, reading and writing its fields
     * directly.
     */
    class AppUpdateCallBack implements HttpCallbackListener {

        private AppUpdateCallBack() {
        }

        @Override
        public void success(byte[] bytes) {
            VersionInfo checkUpdateInfo = new VersionInfo();
            try {
                // Parse errors are only logged; the reply then goes through the same checks below.
                checkUpdateInfo.parseMemo(bytes);
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.log(e);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }

            if (checkingDialog != null) {
                checkingDialog.dismiss();
            }

            // A reply counts as newer only when its code parses as an integer above the installed
            // version code. For example, with 119 installed, 120 continues and 119 returns. A
            // non-numeric code makes Integer.valueOf throw here.
            if (checkUpdateInfo == null || TextUtils.isEmpty(checkUpdateInfo.code)
                    || Integer.valueOf(checkUpdateInfo.code) <= AppUtil.getAppVersionCode(MapApplication.getApplication())) {
                if (updateCheckType != null && updateCheckType.equals(checkType_check)) {
                    ToastHelper.showLongToast(activity.getResources().getString(R.string.act_update_noupdate));
                }
                return;
            }

            // The check date is saved only when a newer code was reported.
            saveLastCheckDate();
            // A newer reply must also carry hasMemo, a description and a URL; otherwise a manual
            // check reports no update.
            if (checkUpdateInfo.hasMemo && (checkUpdateInfo.info != null && checkUpdateInfo.info.length() > 0)
                    && (checkUpdateInfo.url != null && checkUpdateInfo.url.length() > 0)) {
                updateInfo = checkUpdateInfo;
                try {
                    // Persisted so startBackgroundDownload can rebuild updateInfo after a restart.
                    saveUpdateInfoToPrefs(checkUpdateInfo);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                if (updateCheckType != null && updateCheckType.equals(checkType_auto)) {
                    handleUpdateInfo(checkUpdateInfo);
                } else if (updateCheckType != null && updateCheckType.equals(checkType_check)) {
                    handleCheckResult(checkUpdateInfo);
                }
            } else {
                if (updateCheckType != null && updateCheckType.equals(checkType_check)) {
                    ToastHelper.showLongToast(activity.getResources().getString(R.string.act_update_noupdate));
                }
            }
        }

        @Override
        public void failure(Exception ex) {
            // Shows the network error toast for both auto and manual checks.
            Log.e("AppUpdateCallBack 错误", String.valueOf(ex.getMessage()));
            if (checkingDialog != null) {
                checkingDialog.dismiss();
            }
            ToastHelper.showLongToast("检测更新失败，请检测网络");
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
    }

    @Override
    public void onRemove(boolean success, String state, String city) {

    }

    /**
     * When the offline map manager reports a newer version of a city and the network code is 1,
     * downloads it by that name; errors are only printed.
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        try {
            if (hasNew && NetworkUtil.getCheckNetWork(activity) == 1) {
                offlineMapManager.downloadByCityName(name);
            }
        } catch (QualelinException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reloadCityList() {

    }

    /**
     * Auto-check flow. It stores the APK and download names, then shows the install dialog if the
     * APK already exists and prompting isn't suppressed. Otherwise it records the update in
     * preferences. Forced updates prompt at once. Optional ones respect shouldSkipPrompt: no
     * network clears UpdateApp, Wi‑Fi with auto-update downloads silently, and other known codes
     * show the upgrade dialog.
     */
    private void handleUpdateInfo(final VersionInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }
        String url = updateInfo.url;
        String desc = updateInfo.info;
        boolean forceUpdate = updateInfo.forceUpdate;

        // Checked before any names or preferences are written, so nothing is stored without an
        // activity.
        if (activity == null) return; //避免activity为空时crash
        apkFileName = buildApkFileName(updateInfo);
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.FinishName, apkFileName);
        setDownloadPaths(updateInfo.url);
        // Stored so the .tmp name can be found later from preferences.
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.updateFileName, downloadFileName);

        boolean skip = false;
        // The short circuit means shouldSkipPrompt, which also records this code and may reset
        // app_uct, is not called for forced updates.
        if (!TextUtils.isEmpty(url) && (forceUpdate || !shouldSkipPrompt(updateInfo.code) && !isUpdateDisabled())) {
            skip = showDownloadedApkDialog(updateInfo, forceUpdate);
        }
        // skip is true only when the finished APK already exists and its dialog was handled.
        if (!skip && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(url)) {
            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateApp, true);
            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateDesc, desc);
            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateUrl, url);
            String mapVersion = "";

            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.mapVersion, mapVersion);
            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsForceUpdateApp, false);

            if (forceUpdate) {
                preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.NeedForceUpdateVersion,
                        AppUtil.getAppVersionName(MapApplication.getApplication()));
                showUpdateDialogAsync(updateInfo, true, true);
            } else if (!shouldSkipPrompt(updateInfo.code) && !isUpdateDisabled()) {
                int checkNetworkCode = NetworkUtil.getCheckNetWork(activity);
                backgroundDownload = false;
                if (checkNetworkCode == 0) { //没网,直接返回
                    preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateApp, false);
                    return;
                } else if (checkNetworkCode == 1) { //Wifi
                    if (isWifiAutoUpdateEnabled()) {//Wifi下自动下载开关开启,直接自动下载,不弹窗
                        startWifiAutoDownload(updateInfo);
                        return;
                    }
                } else if (checkNetworkCode != 2 && checkNetworkCode != 3 && checkNetworkCode != 4) {
                    return;
                }

                // Reached for codes 2 to 4 and for Wi‑Fi with auto-update off.
                if (isDownloadAllowed()) {//移动网络，先提醒. WIFI下. 若在WifiAutoDownload中未提示.则也提示
                    showUpdateDialogAsync(updateInfo, true, false);
                }
            }
        } else {
            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateApp, false);
        }
    }

    /**
     * Saves the name and URL so startBackgroundDownload and NetworkChangeReceiver can resume
     * later. It then downloads with update type 3, not forced, and showType 0 so no progress UI
     * appears, and saves IsBackgroundDownload as true.
     */
    private void startWifiAutoDownload(final VersionInfo updateInfo) {
        backgroundDownload = true;
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateMapName, "示例地图");
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateMapUrl, updateInfo.url);
        preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateUseApp, false);
        startDownload(updateInfo.url, 3, false, 0); //Wifi下直接自动下载
        preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsBackgroundDownload, backgroundDownload);
    }

    /**
     * Reads the Wi‑Fi auto-update switch from the default preference, defaulting to on;
     * package-visible for NetworkChangeReceiver.
     */
    final boolean isWifiAutoUpdateEnabled() {
        boolean isOpen = DateStringUtil.getDefaultPreference().getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.wifiAutoUpdateEnabled, true);
        Log.d("@@@", "wifi下自动下载最新版:" + isOpen);
        return isOpen;
    }

    /**
     * Tracks how often the prompt was ignored for one version code. With the same stored code it
     * returns true once app_uct exceeds 3. A new code, or no stored code, resets app_uct to 0,
     * stores the code and returns false. An empty code is treated as new on every call.
     */
    private boolean shouldSkipPrompt(String currentCode) {
        String lastCode = preference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.VersionCode, "");
        int count = preference.getIntValue(MapSharePreference.SharePreferenceKeyEnum.app_uct, 0);
        if (!lastCode.equals("") && lastCode.equals(currentCode)) {
            return count > 3;
        } else {
            if (count != 0) {
                preference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.app_uct, 0);
            }
        }

        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.VersionCode, currentCode);
        return false;
    }

    /**
     * Posts the upgrade dialog to mainHandler and returns false in every case, so callers can't
     * learn whether it was shown. forceUpdate locks the dialog and turns ignoring into exiting.
     */
    private boolean showUpdateDialogAsync(final VersionInfo updateInfo, final boolean forceInstall,
                                          final boolean forceUpdate) {
        if (activity == null || updateInfo == null) return false;

        mainHandler.post(new Runnable() {
            public void run() {
                if (activity == null) {
                    return;
                }
                String lastRecord = getInstallDialogRecord();
                // Any stored ignore date, whatever its value, suppresses optional prompts from
                // auto checks; manual checks and forced updates always show the dialog.
                if (!forceUpdate && !TextUtils.isEmpty(getInstallDialogRecord()) && updateCheckType.equals(checkType_auto)) {
                    return;
                }
                String negative = forceUpdate ? "退出" : "忽略";
                OnClickListener negativeFun = new OnClickListener() {

                    public void onClick(View v) {
                        // Stores today's date as the ignore record tested above.
                        saveInstallDialogRecord(DateStringUtil.getCurrentDate());
                        updateDialog.cancel();
                        if (forceUpdate) {
                            exitApp();
                        } else {
                            int count = preference.getIntValue(
                                    MapSharePreference.SharePreferenceKeyEnum.app_uct, 0);
                            preference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.app_uct,
                                    count + 1);
                            if (forceInstall) {
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                    }

                                });

                            }
                        }

                    }
                };

                OnClickListener positiveFun = new OnClickListener() {
                    public void onClick(View v) {
                        try {
                            updateDialog.dismiss();
                            // Upgrading clears the ignore counter and the background flag, saves
                            // name and URL for resumption, and downloads with showType 1 so the
                            // progress dialog appears. It relies on saveDir and downloadFileName
                            // set earlier by handleUpdateInfo or handleCheckResult.
                            backgroundDownload = false;
                            preference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.app_uct, 0);
                            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsBackgroundDownload,
                                    backgroundDownload);
                            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateMapName,
                                    "示例地图");
                            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateMapUrl,
                                    updateInfo.url);
                            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateUseApp, false);

                            promptAndDownload(updateInfo.url, 3, forceUpdate, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ErrorLogger.log(ex);
                        }
                    }
                };
                String text = "";
                if (forceUpdate) {
                    text = "已发现新版本，您必须更新才能继续使用！";
                } else {
                    text = "已发现新版本，是否要立即升级？";
                }
                // Replies reaching this dialog through AppUpdateCallBack always carry a non-empty
                // info, which is appended after a blank line.
                if (updateInfo.info.length() > 0) {
                    text += "\n\n" + updateInfo.info;
                }
                showUpdateDialog(text, "立即升级", negative, positiveFun, negativeFun, forceUpdate);
            }
        });
        return false;
    }

    /**
     * Returns the stored ignore date, or an empty string when there is no app context.
     */
    private String getInstallDialogRecord() {
        MapSharePreference downloadPreference = new MapSharePreference(
                MapSharePreference.SharePreferenceName.appDownloadUrl);
        if (AppContextHolder.getContext() == null || downloadPreference == null)
            return "";
        return downloadPreference.getStringValue(MapSharePreference.SharePreferenceKeyEnum.AppInstallDialog, "");
    }

    private void saveInstallDialogRecord(final String date) {
        MapSharePreference downloadPreference = new MapSharePreference(
                MapSharePreference.SharePreferenceName.appDownloadUrl);
        downloadPreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.AppInstallDialog, date);
    }

    /**
     * Cancelling the loading dialog cancels the pending request through cancelable.
     */
    private void showCheckingDialog(final Callback.Cancelable cancelable) {
        checkingDialog = new LoadingDialog(activity, "正在检查程序版本", "");
        checkingDialog.setCancelable(true);
        checkingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelable.cancel();
            }
        });
        checkingDialog.show();
    }

    /**
     * Copies every public boolean and non-null String field of info into preferences under the
     * field's own name, committing synchronously. Other field types are not saved. Renaming a
     * VersionInfo field changes its key, so earlier saved values won't be read back.
     */
    private void saveUpdateInfoToPrefs(VersionInfo info) throws Exception {
        if (preference == null) return;

        // 利用反射机制，动态添加SharedPreferences
        SharedPreferences.Editor edit = preference.edit();
        Field[] fields = info.getClass().getFields();
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].getType() == boolean.class) {
                edit.putBoolean(fields[i].getName(), fields[i].getBoolean(info));
            } else if (fields[i].getType() == String.class) {
                if (fields[i].get(info) != null) {
                    edit.putString(fields[i].getName(), fields[i].get(info).toString());
                }
            }
        }

        edit.commit();
    }

    /**
     * Stores the current day in yyyy-MM-dd form under Date in the appDownloadUrl file; errors are
     * only logged.
     */
    private void saveLastCheckDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            MapSharePreference downloadPreference = new MapSharePreference(
                    MapSharePreference.SharePreferenceName.appDownloadUrl);
            downloadPreference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.Date, sdf.format(date));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Manual-check flow, like handleUpdateInfo but without prompt suppression or silent Wi‑Fi
     * download. An existing APK opens the install dialog. Otherwise forced updates prompt at once,
     * while optional ones prompt on network codes 1 to 4 or show a no-network toast on 0.
     */
    public void handleCheckResult(final VersionInfo updateInfo) {
        if (updateInfo == null) {
            ToastHelper.showLongToast(activity.getResources().getString(R.string.act_update_noupdate));
            return;
        }
        String url = updateInfo.url;
        String desc = updateInfo.info;
        boolean forceUpdate = updateInfo.forceUpdate;

        if (activity == null || preference == null) return;

        apkFileName = buildApkFileName(updateInfo);
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.FinishName, apkFileName);

        setDownloadPaths(updateInfo.url);
        preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.updateFileName, downloadFileName);
        boolean skip = false;
        if (!TextUtils.isEmpty(url)) {
            skip = showDownloadedApkDialog(updateInfo, forceUpdate);
        }

        if (!skip && !TextUtils.isEmpty(desc) && !TextUtils.isEmpty(url)) {
            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateApp, true);
            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateDesc, desc);
            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.UpdateUrl, url);
            String mapVersion = "";

            preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.mapVersion, mapVersion);
            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.IsForceUpdateApp, false);

            if (forceUpdate) {
                String version = AppUtil.getAppVersionName(MapApplication.getApplication());
                preference.putStringValue(MapSharePreference.SharePreferenceKeyEnum.NeedForceUpdateVersion,
                        version);
                showUpdateDialogAsync(updateInfo, true, true);
            } else {
                switch (NetworkUtil.getCheckNetWork(activity)) {
                    case 0:
                        preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateApp, false);
                        ToastHelper.showLongToast(activity.getResources().getString(R.string.act_update_nonet));
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (isDownloadAllowed()) {
                            showUpdateDialogAsync(updateInfo, true, false);
                        }
                        break;
                }
            }
        } else {
            preference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.UpdateApp, false);
            // When the downloaded-APK dialog was shown, the "no update" toast is left out.
            if (!skip) {
                ToastHelper.showLongToast(activity.getResources().getString(R.string.act_update_noupdate));
            }
        }
    }

    /**
     * Reverses saveUpdateInfoToPrefs by filling each non-final public boolean and String field of
     * a new VersionInfo from the key named after it, defaulting to false or an empty string. Each
     * field's failure is logged separately so one bad field doesn't stop the rest.
     */
    private VersionInfo loadUpdateInfoFromPrefs() throws Exception {
        if (preference == null) return null;

        VersionInfo info = new VersionInfo();
        Field[] fields = VersionInfo.class.getFields();
        for (int i = 0; i < fields.length; ++i) {
            if (Modifier.isFinal(fields[i].getModifiers())) continue;

            if (fields[i].getType() == boolean.class) {
                try {
                    fields[i].setBoolean(info,
                            preference.getSharedPreferences().getBoolean(fields[i].getName(), false));
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            } else if (fields[i].getType() == String.class) {
                try {
                    fields[i].set(info, preference.getSharedPreferences().getString(fields[i].getName(), ""));
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
        return info;
    }

    /**
     * Returns true in every case, so the checks that call it never block a prompt.
     */
    private boolean isDownloadAllowed() {
        return true;
    }

    /**
     * Returns false in every case, so updates are never treated as disabled.
     */
    private boolean isUpdateDisabled() {
        return false;
    }


    /**
     * Builds a new dialog on each call and stores it in updateDialog. The button listeners read
     * updateDialog when clicked, so they act on whichever dialog was built last. Forced dialogs
     * ignore the back key, no dialog closes on an outside touch, and nothing is shown while the
     * activity is finishing.
     */
    private void showUpdateDialog(String text, String positiveText, String negativeText,
                                  OnClickListener positiveFun, OnClickListener negativeFun, boolean forceUpdate) {
        if (activity.isFinishing()) return;

        updateDialog = new Dialog(activity, R.style.custom_dlg);
        View dialogView = null;
        dialogView = View.inflate(activity, R.layout.map_custom_dialog, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        TextView positive = (TextView) dialogView.findViewById(R.id.dialog_ok);
        TextView negative = (TextView) dialogView.findViewById(R.id.dialog_cancel);
        message.setText(text);
        positive.setText(positiveText);
        negative.setText(negativeText);
        positive.setOnClickListener(positiveFun);
        negative.setOnClickListener(negativeFun);

        updateDialog.setCanceledOnTouchOutside(false);
        if (forceUpdate) {
            updateDialog.setCancelable(false);
        } else {
            updateDialog.setCancelable(true);
        }
        updateDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 设置为透明背景
        updateDialog.show();
    }
}
