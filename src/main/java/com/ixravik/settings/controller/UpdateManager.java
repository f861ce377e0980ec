/*
 * Runs the app-update flow, from the version check through the download to the install prompt. A
 * request posts build and version data and parses the reply into a VersionInfo, which is cached in
 * a field and mirrored field by field into preferences. It then either shows a dialog for an
 * already-downloaded package or asks the user to download. Downloads report through UpdateHandler,
 * which drives the progress dialog, the notification and the install step. UpdateHandler must
 * exist, so startAutoUpdate must run first, because every UI step and download event is posted to
 * it. The flags for forced, background and ignored updates live in the singleton and in
 * preferences.
 */
package com.ixravik.settings.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nordafen.library.Callback.Cancelable;
import com.nordafen.library.okhttp.HttpCallbackListener;
import com.nordafen.library.util.AppUtil;
import com.nordafen.library.util.FileUtil;
import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;
import com.ixravik.settings.appdownload.MyProgress;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import unnamed.ErrorLogger;
import unnamed.StoragePathUtil;
import unnamed.AppUrlConfig;
import unnamed.DateStringUtil;
import unnamed.LoadingDialog;
import unnamed.DownloadNotifier;
import unnamed.DownloadManager;
import unnamed.VersionInfo;
import unnamed.UrlConstants;
import unnamed.AppVersion;
import unnamed.AppContextHolder;

public class UpdateManager {

    /**
     * Appended to the storage base path only when that path is not an app-internal data/data
     * directory; see prepareDownloadPaths.
     */
    private static final String apkDirSuffix = "/Exampleco/apk/";
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile UpdateManager instance;
    /**
     * Created once by startAutoUpdate; dialogs and download events are all posted through it, so
     * calls that touch handler need startAutoUpdate to have run first.
     */
    private UpdateHandler handler;
    /**
     * Latest VersionInfo in memory; when it is null, callers reload the persisted copy through
     * loadUpdateInfo before reading forceUpdate or url.
     */
    private VersionInfo updateInfo;
    private LoadingDialog checkingDialog;
    // 检查的回复已到；回复可能先于“正在检查”对话框，那时对话框不再显示
    private boolean checkAnswered;
    /**
     * Holds "auto" or "check" from the most recent requestUpdateInfo; the response callback,
     * showUpdateDialog and startDownload all read it later, so a newer request changes how an
     * older reply is handled.
     */
    private String updateType;

    private Dialog progressDialog;
    private MyProgress progressBar;
    private DownloadNotifier downloadNotification;
    /**
     * True when the package downloads without the foreground progress dialog; it is mirrored to
     * IsBackgroundDownload so the network receiver can later resume the download.
     */
    private boolean backgroundDownload = false;
    // 下载状态 0开始, 1进度, 2完成, 3失败
    private int downloadState = -1;
    private String downloadDir;
    /**
     * Set by prepareDownloadPaths: the download writes to tempFilePath, and the finished package
     * is looked for at apkFilePath.
     */
    private String tempFilePath;
    private String apkFilePath;

    private int retryCount = 3;
    private final int maxRetryCount = 3;
    private MapSharePreference preferences;

    /**
     * All update state handled here is read from and written to this one preference file, except
     * the Wi-Fi auto-update switch.
     */
    private UpdateManager() {
        preferences = new MapSharePreference(SharePreferenceName.appDownloadUrl);
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Later calls are ignored once handler exists, so the first activity passed is the one every
     * dialog uses; the connectivity receiver is registered 2 s later through registerReceiverTask.
     */
    public void startAutoUpdate(Activity context) {
        if (handler == null) {
            handler = new UpdateHandler(context);
            handler.postDelayed(registerReceiverTask, 2000);
        }
    }


    /**
     * Clearing instance makes the next getInstance build a new manager. The empty catch absorbs
     * failures such as a null handler, when startAutoUpdate never ran, or unregistering a receiver
     * that was never registered.
     */
    public void release() {
        try {
            instance = null;
            handler.removeCallbacksAndMessages(null);
            MapApplication.getApplication().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    private void exitApp(Activity context) {
        if (context != null && context instanceof MapFragmentActivity) {
            ((MapFragmentActivity) context).onExitAppConfirmed();
        }
        MapApplication.getApplication().exitApp();
    }


    /**
     * Runs a silent "auto" check one second later, without the checking dialog.
     */
    public void scheduleAutoCheck() {
        handler.postDelayed(new Runnable() {
            public void run() {
                requestUpdateInfo("auto", false);
            }
        }, 1000);
    }


    public void checkUpdate() {
        requestUpdateInfo("check", true);
    }

    /**
     * Both branches send the same type, build and appver parameters to the same URL. Only the
     * progress path wraps the returned Cancelable in message 17, so the handler thread can show a
     * checking dialog whose cancel aborts the request.
     */
    public void requestUpdateInfo(String type, boolean showProgress) {
        updateType = type;
        String url = AppUrlConfig.getUpdateUrl() + UrlConstants.updateJsonPath;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("build", AppVersion.getBuildNumber());
        params.put("appver", AppUtil.getAppVersionCode(MapApplication.getApplication()) + "");

        if (showProgress) {
            // Cleared before sending, because the reply's onCheckAnswered sets it again and
            // showCheckingDialog tests it.
            checkAnswered = false;
            Message message = handler.obtainMessage(17);
            message.obj = AppContextHolder.sendRequest(url, new AppUpdateCallBack(),
                    params);
            message.sendToTarget();
        } else {
            AppContextHolder.sendRequest(url, new AppUpdateCallBack(),
                    params);
        }

    }


    /**
     * Both this method and onCheckAnswered lock the manager, so a reply cannot set checkAnswered
     * between the test and the show. Cancelling the dialog with back cancels the HTTP request
     * through the handle.
     */
    private synchronized void showCheckingDialog(Activity context, final Cancelable cancel) {
        if (context == null || checkAnswered) {
            return;
        }
        checkingDialog = new LoadingDialog(context, "正在检查程序版本", "");
        checkingDialog.setCancelable(true);
        checkingDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel.cancel();
                    }
                });
        checkingDialog.show();
    }

    private synchronized void onCheckAnswered() {
        checkAnswered = true;
        if (checkingDialog != null) {
            checkingDialog.dismiss();
        }
    }

    /**
     * The dialog is built lazily once and reused afterwards; onDownloadProgress moves its bar only
     * while it is showing.
     */
    public void showProgressDialog(final Activity context, int progress) {
        if (context == null) {
            return;
        }

        if (progressDialog == null) {
            buildProgressDialog(context);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @SuppressLint("InflateParams")
    private void buildProgressDialog(final Activity context) {
        progressDialog = new Dialog(context);
        View contentView = View.inflate(context, R.layout.setting_ishow_update_progress, null);
        progressBar = (MyProgress) contentView
                .findViewById(R.id.progress_horizontal);
        progressDialog.setContentView(contentView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        View back = contentView.findViewById(R.id.back_btn);
        // A forced update hides the back button and makes the dialog non-cancelable, so the user
        // cannot leave while the download runs.
        if (updateInfo == null) {
            try {
                updateInfo = loadUpdateInfo();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        if (updateInfo.forceUpdate) {
            back.setVisibility(View.GONE);
            progressDialog.setCancelable(false);
        } else {
            back.setVisibility(View.VISIBLE);
            progressDialog.setCancelable(true);
        }
        // Back switches to a background download: the dialog is cancelled and the flag is
        // persisted so later checks treat the download as background.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.cancel();
                backgroundDownload = true;
                preferences.putBooleanValue(
                        SharePreferenceKeyEnum.IsBackgroundDownload,
                        backgroundDownload);
            }
        });

        // Any dismissal, from back, onDownloadComplete or onDownloadFailed, hands progress to a
        // notification if none exists yet. It reads the last value persisted by
        // onDownloadProgress, and at 100 it marks the notification complete with the finished
        // file.
        progressDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context != null && downloadNotification == null) {
                    int pgs = preferences.getIntValue(
                            SharePreferenceKeyEnum.mapProgress, 0);
                    updateDownloadNotification(context, pgs);
                    if (pgs == 100) {
                        File downloadedFile = getDownloadedFile();
                        if (downloadedFile == null)
                            return;
                        downloadNotification
                                .notifyDownloadComplete(downloadedFile);
                    }
                }
            }
        });
    }

    /**
     * Builds the notifier on first use with id 1. When downloadState is 3 (failed), it shows the
     * progress and then the failure.
     */
    private void updateDownloadNotification(Activity context, int progress) {
        if (downloadNotification == null) {
            downloadNotification = new DownloadNotifier(context, "示例导航", 1);
        }
        if (downloadState != 3) {
            downloadNotification.showProgress(progress);
        } else {
            downloadNotification.showProgress(progress);
            downloadNotification.notifyDownloadFailed(progress);
        }
    }

    /**
     * Returns true whenever the stored info is a forced update, whatever action it starts;
     * otherwise it returns false and does nothing else.
     */
    public boolean checkForceUpdate() {
        if (updateInfo == null) {
            try {
                updateInfo = loadUpdateInfo();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        boolean isForce = updateInfo.forceUpdate;
        String needVerCode = preferences.getStringValue(
                SharePreferenceKeyEnum.NeedForceUpdateVersion, "");

        // NeedForceUpdateVersion holds the app version name saved when a forced update was first
        // seen. If it still equals the running version, the app was not updated, so
        // handleForceUpdate prompts at once; otherwise a fresh auto check runs.
        if (isForce) {
            if (needVerCode.equals(AppUtil
                    .getAppVersionName(MapApplication.getApplication()))) {
                handleForceUpdate();
            } else {
                scheduleAutoCheck();
            }
            return true;
        }

        return false;
    }

    /**
     * Installs from an existing package if there is one; otherwise it posts message 19, the
     * download prompt.
     */
    private void handleForceUpdate() {
        if (updateInfo == null)
            return;
        prepareDownloadPaths(updateInfo);

        boolean hasInstalled = false;
        String url = updateInfo.url;
        if (!TextUtils.isEmpty(url)) {
            // 检查是否已经下载完成，若完成则提示安装
            hasInstalled = installIfDownloaded(updateInfo, true);
        }

        if (!hasInstalled) {
            Message message = handler.obtainMessage(19);
            message.obj = updateInfo;
            message.sendToTarget();
        }
    }

    /**
     * With UpdateUseApp set, a new notifier built on the application context replaces any existing
     * one. Otherwise an existing notification shows the start progress, except for a non-forced
     * background download.
     */
    private void onDownloadStart(int status, int progress) {
        boolean useApp = preferences.getBooleanValue(
                SharePreferenceKeyEnum.UpdateUseApp, false);
        downloadState = status;
        preferences.putBooleanValue(SharePreferenceKeyEnum.IsDownload, true);
        if (!useApp) {
            if (updateInfo == null) {
                try {
                    updateInfo = loadUpdateInfo();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            boolean needForceInstall = updateInfo.forceUpdate;

            if (!needForceInstall && backgroundDownload) {
                // 非强制更新的后台下载，不在此更新通知栏
            } else {
                // 更新通知栏进度
                if (downloadNotification != null) {
                    downloadNotification.showProgress(progress);
                }
            }
        } else {
            downloadNotification = new DownloadNotifier(
                    MapApplication.getContext(), "app下载助手", 1);
            downloadNotification.showProgress(progress);
        }
    }

    /**
     * Persisting the progress lets the progress dialog's dismiss listener give a fresh
     * notification the right starting value.
     */
    private void onDownloadProgress(int status, int progress) {
        downloadState = status;
        if (progressDialog != null) {
            if (progressBar != null) {
                if (progressDialog.isShowing()) {
                    progressBar.setProgress(progress);
                }
            }
        }

        if (downloadNotification != null) {
            downloadNotification.updateProgress(progress);
        }

        preferences.putIntValue(SharePreferenceKeyEnum.mapProgress, progress);
    }

    @SuppressWarnings("deprecation")
    private void onDownloadComplete(Activity context, int status) {
        downloadState = status;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        preferences.putBooleanValue(SharePreferenceKeyEnum.IsDownload, false);
        File file = getDownloadedFile();
        if (file == null) {
            return;
        }

        if (downloadNotification != null) {
            downloadNotification.notifyDownloadComplete(file);
        }

        // shouldBlockInstall always returns false and canInstallNow always returns true, so this
        // check never returns early.
        if (shouldBlockInstall() || !canInstallNow()) {
            return;
        }

        if (updateInfo == null) {
            try {
                updateInfo = loadUpdateInfo();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        boolean needForceInstall = updateInfo.forceUpdate;

        // A background download only posts the install dialog (message 18). A foreground one
        // launches the package installer at once and then also posts that dialog.
        if (backgroundDownload) {
            installIfDownloaded(updateInfo, needForceInstall);
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");

            // Falls back to the application context when the handler's weak activity reference has
            // been cleared.
            setApkData(context != null ? context : MapApplication.getContext(), intent, file);
            if (context != null) {
                context.startActivity(intent);
            } else {
                AppContextHolder.getContext();
                MapApplication.getContext().startActivity(intent);
            }

            installIfDownloaded(updateInfo, needForceInstall);
        }
    }

    /**
     * Points an install intent at the downloaded package: through the app's FileProvider, with read
     * permission, on Android 7 and later, where a file:// address is refused.
     */
    public static void setApkData(Context context, Intent intent, File apkFile) {
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {// Android 7
            // The authority must match a FileProvider declared for this app;
            // FileProvider.getUriForFile rejects files outside the paths that provider exposes.
            data = FileProvider.getUriForFile(context, "com.ixravik.map" + ".provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(data,
                "application/vnd.android.package-archive");
    }

    @SuppressWarnings("deprecation")
    private void onDownloadFailed(Activity context, int status, int progress) {
        boolean useApp = preferences.getBooleanValue(
                SharePreferenceKeyEnum.UpdateUseApp, false);
        downloadState = status;
        if (downloadNotification == null) {
            updateDownloadNotification(context, progress);
        }

        if (downloadNotification != null) {
            if (!useApp) {
                downloadNotification.notifyDownloadFailed(progress);
            } else {
                downloadNotification.notifyDownloadFailed(progress);
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        preferences.putBooleanValue(SharePreferenceKeyEnum.IsDownload, false);
        ToastHelper.showLongToast("网络错误");
    }

    private void clearDownloadFlag() {
        preferences.putBooleanValue(SharePreferenceKeyEnum.IsDownload, false);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when NetworkUtil reports type 1, the type the code treats as Wi-Fi. The
            // Wi-Fi auto-update switch must be on and a background download must have been
            // recorded; then it resumes through checkDownloadState.
            int type = NetworkUtil.getCheckNetWork(context);

            if (type != 1)
                return;

            if (!isWifiAutoUpdateEnabled())
                return;

            backgroundDownload = preferences.getBooleanValue(
                    SharePreferenceKeyEnum.IsBackgroundDownload, false);

            if (backgroundDownload) {
                checkDownloadState(3);
            }
        }
    };

    private Runnable registerReceiverTask = new Runnable() {

        @Override
        public void run() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Priority 1000 asks for early delivery among receivers of the same broadcast.
            // Registration failures are swallowed, so updates simply don't resume on network
            // changes.
            intentFilter.setPriority(1000);
            try {
                AppContextHolder.getContext().registerReceiver(networkReceiver,
                        intentFilter);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Decides what follows a newer version. An existing package goes to the install path;
     * otherwise, when info and url are present, the user is prompted or a download starts. The
     * decision depends on forced or optional, manual or automatic, and the network type. A manual
     * check with no version shows the no-update toast.
     */
    private void handleUpdateInfo(boolean fromAutoCheck, VersionInfo versionInfo) {
        if (versionInfo == null && !fromAutoCheck) {
            ToastHelper.showLongToast(MapApplication.getContext()
                    .getResources().getString(R.string.act_update_noupdate));
            return;
        }

        String url = versionInfo.url;
        String info = versionInfo.info;
        boolean isForceUpdate = versionInfo.forceUpdate;
        prepareDownloadPaths(versionInfo);

        boolean hasInstalled = false;

        if (!TextUtils.isEmpty(url)) {
            // A manual check or a forced update always looks for a downloaded package. An
            // automatic optional update does so only when the user has not ignored this version
            // too often.
            if (!fromAutoCheck || isForceUpdate
                    || (!shouldSkipUpdate(versionInfo.code) && !shouldBlockInstall())) {
                hasInstalled = installIfDownloaded(versionInfo, isForceUpdate);
            }
        }

        // Example: an optional version on an automatic check with nothing downloaded skips the
        // install branch and reaches the network switch below.
        if (!hasInstalled && !TextUtils.isEmpty(info) && !TextUtils.isEmpty(url)) {
            // 直接更新,如果是强制更新赋予更高优先级
            if (isForceUpdate) {
                // Records the current version name so checkForceUpdate can tell at the next start
                // that the forced update is still pending.
                preferences.putStringValue(
                        SharePreferenceKeyEnum.NeedForceUpdateVersion,
                        AppUtil.getAppVersionName(MapApplication.getContext()));

                Message message = handler.obtainMessage(19);
                message.obj = versionInfo;
                message.sendToTarget();
            } else {
                // An optional update that the user has ignored more than three times stays silent
                // on automatic checks.
                if (fromAutoCheck
                        && (shouldSkipUpdate(versionInfo.code) || shouldBlockInstall())) {
                    return;
                }

                int networkState = NetworkUtil.getCheckNetWork(MapApplication
                        .getContext());

                // Reset before choosing, so only case 1 with Wi-Fi auto-update can turn this into
                // a background download, through message 20.
                backgroundDownload = false;
                switch (networkState) {
                    case 0: {
                        preferences.putBooleanValue(
                                SharePreferenceKeyEnum.UpdateApp, false);
                        if (!fromAutoCheck)
                            ToastHelper.showLongToast(AppContextHolder.getContext()
                                    .getResources()
                                    .getString(R.string.act_update_nonet));
                    }
                    break;

                    // On type 1 without automatic Wi-Fi download, control falls through to the
                    // same dialog as types 2 to 4.
                    case 1: {
                        if (fromAutoCheck && isWifiAutoUpdateEnabled()) {
                            Message message = handler.obtainMessage(20);
                            message.obj = versionInfo;
                            message.sendToTarget();
                            break;
                        }
                    }
                    case 2:
                    case 3:
                    case 4: {
                        if (!canInstallNow()) {
                            return;
                        }

                        Message message = handler.obtainMessage(19);
                        message.obj = versionInfo;
                        message.sendToTarget();
                        break;
                    }
                }
            }
        } else {
            // Reached when a package was already found, or when info or url is empty; a manual
            // check then reports no update only if nothing was found to install.
            preferences.putBooleanValue(SharePreferenceKeyEnum.UpdateApp, false);

            if (!fromAutoCheck && !hasInstalled) {
                ToastHelper.showLongToast(AppContextHolder.getContext().getResources()
                        .getString(R.string.act_update_noupdate));
            }
        }
    }

    /**
     * Example: appName "nav" and code "120" give the fixed prefix followed by nav_120; the name
     * carries no file extension.
     */
    private String buildApkFileName(VersionInfo info) {
        StringBuilder fileName = new StringBuilder();
        fileName.append("ExampleMaps_").append(info.appName).append("_").append(info.code);
        return fileName.toString();
    }

    /**
     * The parameter shadows the field, so a copy loaded here is used only for the paths and is not
     * cached in updateInfo.
     */
    private void prepareDownloadPaths(VersionInfo updateInfo) {
        try {
            if (null == updateInfo) {
                if (null == (updateInfo = loadUpdateInfo()))
                    return;
            }

            String url = updateInfo.url;
            if (url == null || url.equals("")) {
                return;
            }

            downloadDir = StoragePathUtil
                    .resolveMapBasePath(AppContextHolder.getContext());

            // The suffix is added only outside app-internal data/data storage; getDownloadedFile
            // then needs a permission step for the internal case.
            if (!TextUtils.isEmpty(downloadDir)
                    && !downloadDir.contains("data/data")) {
                downloadDir += apkDirSuffix;
            }
            new File(downloadDir).mkdirs();

            // Example: a url ending in /pkg/v2.apk gives the temp name v2.apk.tmp, so the temp
            // file is named by the URL and the final file by the version.
            String fileName = url.substring(url.lastIndexOf("/") + 1) + ".tmp";
            tempFilePath = downloadDir + fileName;

            fileName = buildApkFileName(updateInfo);
            apkFilePath = downloadDir + fileName;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * After FileUtil.dealTheFileByCompelete is given the temp and final paths, returns the final
     * file only if it exists. In internal storage it also needs AppUtil.permation to return 0;
     * otherwise it shows a toast and returns null.
     */
    private File getDownloadedFile() {
        FileUtil.dealTheFileByCompelete(tempFilePath, apkFilePath);
        File apkFile = new File(apkFilePath);
        if (!apkFile.exists()) {
            return null;
        }

        if (!TextUtils.isEmpty(downloadDir)
                && downloadDir.indexOf("data/data") != -1) {
            if (0 != AppUtil.permation(apkFile)) {
                ToastHelper.showToast("获取安装权限失败");
                return null;
            }
        }
        return apkFile;
    }


    /**
     * Read from a different preference store than the other update flags; the switch defaults to
     * on when never set.
     */
    private boolean isWifiAutoUpdateEnabled() {
        boolean enabled = DateStringUtil.getSharePreference().getBooleanValue(
                SharePreferenceKeyEnum.wifiAutoUpdateEnabled, true);
        Log.d("@@@", "wifi下自动下载最新版:" + enabled);
        return enabled;
    }


    /**
     * Counts apply per stored version code. A code that differs from the stored one resets the
     * counter and never skips. The counter, app_uct, is raised by each "ignore" click in the
     * update and install dialogs.
     */
    private boolean shouldSkipUpdate(String code) {
        String oldCode = null;
        try {
            if (loadUpdateInfo() != null)
                oldCode = loadUpdateInfo().code;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        int cnt = preferences.getIntValue(SharePreferenceKeyEnum.app_uct, 0);

        if (oldCode.equals("") || !oldCode.equals(code)) {// 不同时，重设计数
            if (cnt != 0) {
                preferences.putIntValue(SharePreferenceKeyEnum.app_uct, 0);
            }
            return false;
        }

        // Example: with app_uct at 4 for the same code this returns true; at 3 it still returns
        // false, so the fourth ignore is the last one shown.
        return cnt <= 3 ? false : true;
    }


    /**
     * Runs without a dialog or notification (flag 0); IsBackgroundDownload is written after the
     * start so the network receiver can resume it.
     */
    private void startBackgroundDownload(Activity context, VersionInfo vInfo) {
        backgroundDownload = true;
        preferences.putBooleanValue(SharePreferenceKeyEnum.UpdateUseApp, false);

        startDownload(context, vInfo.url, false, 0);
        preferences.putBooleanValue(
                SharePreferenceKeyEnum.IsBackgroundDownload, backgroundDownload);
    }


    private boolean showUpdateDialog(final Activity context, final VersionInfo versionInfo) {
        if (versionInfo == null)
            return false;

        final boolean needForceInstall = versionInfo.forceUpdate;
        String dlgState = getInstallDialogState();
        // Once any ignore date is stored, automatic checks no longer show the optional prompt;
        // manual checks and forced updates still show it.
        if (!needForceInstall && !TextUtils.isEmpty(dlgState)
                && updateType.equals("auto")) {
            return false;
        }
        String cancelText = needForceInstall ? "退出" : "忽略";
        OnClickListener onCancel = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel handler stores the current date in every case; it exits the app for a
                // forced update and otherwise adds one to the ignore count.
                saveInstallDialogState(DateStringUtil.getCurrentDate());
                if (needForceInstall) {
                    exitApp(context);
                } else {
                    int cnt = preferences.getIntValue(SharePreferenceKeyEnum.app_uct, 0);
                    preferences.putIntValue(SharePreferenceKeyEnum.app_uct, cnt + 1);
                }
            }
        };

        // Confirming resets the ignore count and starts a foreground download with the progress
        // dialog (flag 1).
        OnClickListener onConfirm = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    backgroundDownload = false;
                    preferences.putIntValue(SharePreferenceKeyEnum.app_uct, 0);
                    preferences.putBooleanValue(SharePreferenceKeyEnum.IsBackgroundDownload, backgroundDownload);
                    preferences.putBooleanValue(SharePreferenceKeyEnum.UpdateUseApp, false);

                    downloadByNetwork(context, versionInfo, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e);
                }
            }
        };

        String title = needForceInstall ? "已发现新版本，您必须更新才能继续使用！" : "已发现新版本，是否要立即升级？";

        if (versionInfo.info.length() > 0) {
            title = title + "\n\n" + versionInfo.info;
        }

        showConfirmDialog(context, title, "立即升级", cancelText, onConfirm, onCancel,
                needForceInstall);
        return true;
    }

    /**
     * Type 1 with an http or https url downloads at once. Any other non-zero type first asks
     * whether to download over a metered connection. What remains, no network or an unusable url,
     * shows an exit-only dialog for forced updates and does nothing otherwise.
     */
    private void downloadByNetwork(final Activity context, VersionInfo version,
                                   final int flag) {
        if (version == null)
            return;
        final String url = version.url;
        final boolean needForceInstall = version.forceUpdate;

        if (1 == NetworkUtil.getCheckNetWork(MapApplication.getContext())
                && !TextUtils.isEmpty(url) && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
            startDownload(context, url, needForceInstall, flag);
        } else if (NetworkUtil.getCheckNetWork(MapApplication.getContext()) != 0
                && NetworkUtil.getCheckNetWork(MapApplication.getContext()) != 1
                && !TextUtils.isEmpty(url) && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {

            // The empty cancel text in the no-network dialog keeps the layout's default label;
            // both buttons exit.
            showConfirmDialog(context, "您正在非WIFI网络环境下载，\n\n可能产生流量费用，请确认是否下载？",
                    "确定", needForceInstall ? "退出" : "取消", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(url)
                                    && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
                                startDownload(context, url, needForceInstall, flag);
                            }
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (needForceInstall) {
                                exitApp(context);
                            }
                        }
                    }, needForceInstall);
        } else {
            if (!needForceInstall)
                return;

            showConfirmDialog(context, "您当前没有网络，请联网后继续重新打开应用", "退出", "",
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitApp(context);
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exitApp(context);
                        }
                    }, needForceInstall);
        }
    }

    /**
     * flag 1 shows the progress dialog, 2 shows a notification, and any other value, such as the 0
     * from background downloads, shows neither.
     */
    private void startDownload(final Activity context, final String url,
                               boolean needForceInstall, int flag) {
        // A manual check drops the old notification so a new one is built for this download.
        if (updateType != null && updateType.equals("check")
                && downloadNotification != null) {
            downloadNotification.cancel();
            downloadNotification = null;
        }

        if (flag == 1) {
            showProgressDialog(context, 0);
        } else if (flag == 2) {
            updateDownloadNotification(context, 0);
        }

        // Automatic, optional downloads with Wi-Fi auto-update on are marked background even when
        // started from the update dialog.
        if (isWifiAutoUpdateEnabled()
                && !needForceInstall
                && (updateType != null && updateType.equals("auto"))) {
            backgroundDownload = true;
        }

        // UpdateHandler routes messages whose what is -1 to the download callbacks, with arg1 the
        // state and arg2 the progress; the -1 passed here matches that code.
        DownloadManager.getInstance().startTask(url, tempFilePath, handler, -1);
    }

    /**
     * Takes the url from memory, or from the stored copy, to cancel the matching task. It then
     * clears the notification, the dialog and the IsDownload flag, even when no url was found.
     */
    public void cancelDownload() {
        String url = null;
        try {
            if (updateInfo != null) {
                url = updateInfo.url;
            } else {
                if (loadUpdateInfo() != null)
                    url = loadUpdateInfo().url;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.getInstance().cancelTask(url);
        }
        if (downloadNotification != null) {
            downloadNotification.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        preferences.putBooleanValue(SharePreferenceKeyEnum.IsDownload, false);
    }

    /**
     * Resumes or starts a download for the stored version. A recorded background download
     * continues only on type 1 with Wi-Fi auto-update on.
     */
    public void checkDownloadState(int flag) {
        backgroundDownload = preferences.getBooleanValue(
                SharePreferenceKeyEnum.IsBackgroundDownload, false);

        if (backgroundDownload) {
            if (!isWifiAutoUpdateEnabled()
                    || NetworkUtil.getCheckNetWork(AppContextHolder.getContext()) != 1) {
                return;
            }
        }

        if (updateInfo == null) {
            try {
                updateInfo = loadUpdateInfo();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        String url = updateInfo.url;

        boolean needForceInstall = updateInfo.forceUpdate;
        prepareDownloadPaths(updateInfo);

        // The incoming flag is replaced: 0 (no dialog or notification) for a background download
        // and 2 (notification) otherwise.
        flag = backgroundDownload ? 0 : 2;
        File apkFile = new File(apkFilePath);
        // A finished package means there is nothing to download, so this returns without
        // prompting.
        if (apkFile.exists()) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            // Skipping a url that already has an active task keeps repeated connectivity
            // broadcasts from starting duplicate downloads.
            if (!DownloadManager.getInstance().isTaskActive(url)) {
                Message message = handler.obtainMessage(21);
                message.obj = updateInfo;
                message.arg1 = flag;
                message.sendToTarget();
            }
        }
    }

    /**
     * Returns true whenever the package file exists, even when no dialog is posted, so callers
     * treat the version as already handled.
     */
    private boolean installIfDownloaded(final VersionInfo versionInfo,
                                        final boolean needForceInstall) {
        final File apkFile = new File(apkFilePath);
        if (apkFile.exists()) {
            if (downloadNotification != null) {
                downloadNotification.notifyDownloadComplete(apkFile);
            }

            if (shouldBlockInstall()) {
                return true;
            }

            // With the constant helpers this always posts message 18, the install dialog, when the
            // file exists.
            if (canInstallNow() || needForceInstall) {
                Message message = handler.obtainMessage(18);
                message.obj = versionInfo;
                message.sendToTarget();
            }
            return true;
        }
        return false;
    }

    /**
     * Install reopens the installer, or, if the file is gone, cancels and starts a manual check
     * again. Because dismissOnOk is false when the file existed, the dialog stays up after install
     * is tapped.
     */
    private void showInstallDialog(final Activity context, final VersionInfo versionInfo) {
        if (context == null)
            return;

        final File apkFile = new File(apkFilePath);
        final boolean needForceInstall = versionInfo.forceUpdate;

        showConfirmDialogFull(context,
                needForceInstall ? "已发现新版本\n\n新版本已下载完成,您必须安装才能继续使用！"
                        : "已发现新版本\n\n新版本已下载完成,是否安装？", "立即安装",
                needForceInstall ? "退出" : "忽略", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!apkFile.exists()) {
                            cancelDownload();
                            checkUpdate();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.intent.action.VIEW");
                        setApkData(context, intent, apkFile);

                        MapApplication.getContext().startActivity(intent);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (needForceInstall) {
                            exitApp(context);
                        } else {
                            int cnt = preferences.getIntValue(
                                    SharePreferenceKeyEnum.app_uct, 0);
                            preferences.putIntValue(
                                    SharePreferenceKeyEnum.app_uct, cnt + 1);
                        }
                    }
                }, needForceInstall, !apkFile.exists(), true);
    }

    private boolean shouldBlockInstall() {
         return  false;
    }

    private boolean canInstallNow() {
         return true;
    }

    /**
     * stickOnScreen true makes the dialog non-cancelable by the back key. Both buttons dismiss it.
     */
    private void showConfirmDialog(final Activity context, String message,
                                   String okText, String cancelText, OnClickListener okListener,
                                   OnClickListener cancelListener, boolean stickOnScreen) {
        showConfirmDialogFull(context, message, okText, cancelText, okListener,
                cancelListener, stickOnScreen, true, true);
    }

    /**
     * Does nothing for a null or finishing activity, which avoids showing a window for an activity
     * that is going away.
     */
    private void showConfirmDialogFull(final Activity context, String message,
                                       String okText, String cancelText, OnClickListener okListener,
                                       OnClickListener cancelListener, boolean stickOnScreen,
                                       boolean dismissOnOk, boolean dismissOnCancel) {
        if (context == null || context.isFinishing())
            return;

        new ConfirmDialog(context).setMessage(message)
                .applyCancelable(stickOnScreen).setDismissOnOk(dismissOnOk)
                .setDismissOnCancel(dismissOnCancel)
                .setOkAction(okText, okListener)
                .setCancelAction(cancelText, cancelListener).showDialog();
    }

    /**
     * Returns the date saved by the last ignore or exit click, or "" when nothing was stored or no
     * context or preferences exist.
     */
    private String getInstallDialogState() {
        if (AppContextHolder.getContext() == null || preferences == null)
            return "";
        return preferences.getStringValue(
                SharePreferenceKeyEnum.AppInstallDialog, "");
    }

    private void saveInstallDialogState(String time) {
        preferences.putStringValue(
                SharePreferenceKeyEnum.AppInstallDialog, time);
    }

    /**
     * Confirm dialog with one message and two buttons; outside touches never close it, and the
     * builder values are applied to the views only in showDialog.
     */
    class ConfirmDialog extends Dialog {

        TextView messageView;
        TextView okButton;
        TextView cancelButton;
        String message;
        String okText;
        String cancelText;
        View.OnClickListener okListener;
        View.OnClickListener cancelListener;
        boolean dismissOnOk = true;
        boolean dismissOnCancel = true;
        private boolean cancelable;

        public ConfirmDialog(Context context) {
            super(context, R.style.custom_dlg);

            setContentView(R.layout.map_custom_dialog);
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            messageView = (TextView) findViewById(R.id.message);
            okButton = (TextView) findViewById(R.id.dialog_ok);
            cancelButton = (TextView) findViewById(R.id.dialog_cancel);
            this.setCanceledOnTouchOutside(false);
        }

        public ConfirmDialog setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public ConfirmDialog setOkAction(String okText, View.OnClickListener ok) {
            this.okText = okText;
            this.okListener = ok;

            return this;
        }

        public ConfirmDialog setCancelAction(String cancelText,
                                             View.OnClickListener cancel) {
            this.cancelText = cancelText;
            this.cancelListener = cancel;

            return this;
        }

        /**
         * The argument is inverted: true makes the dialog ignore back, and false lets back cancel
         * it.
         */
        public ConfirmDialog applyCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (this.cancelable == true) {
                setCancelable(false);
            } else {
                setCancelable(true);
            }

            return this;
        }

        public ConfirmDialog setDismissOnOk(boolean dismiss) {
            dismissOnOk = dismiss;
            return this;
        }

        public ConfirmDialog setDismissOnCancel(boolean dismiss) {
            dismissOnCancel = dismiss;
            return this;
        }

        /**
         * Empty or null texts keep whatever the layout provides.
         */
        public void showDialog() {
            if (message != null && message.length() > 0) {
                messageView.setText(message);
            }
            if (okText != null && okText.length() > 0) {
                okButton.setText(okText);
            }
            if (cancelText != null && cancelText.length() > 0) {
                cancelButton.setText(cancelText);
            }

            // OK runs its listener before dismissing, while cancel dismisses first, so a cancel
            // listener that exits the app runs after the dialog is closed.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                    if (dismissOnOk) {
                        dismiss();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnCancel) {
                        dismiss();
                    }
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
            super.show();
        }
    }

    /**
     * Handles the version-check reply. Every path that receives a reply calls onCheckAnswered, so
     * the checking dialog closes or is never shown.
     */
    class AppUpdateCallBack implements HttpCallbackListener {

        private AppUpdateCallBack() {
        }

        @Override
        public void failure(Exception e) {

            Log.e("AppUpdateCallBack 错误", String.valueOf(e.getMessage()));
            onCheckAnswered();
            ToastHelper.showLongToast("检测更新失败，请检测网络");
        }

        @Override
        public void success(byte[] b) {

            // Parse errors are only logged, so versionInfo may be partly filled. The code test
            // below then decides whether anything happens.
            VersionInfo versionInfo = new VersionInfo();
            try {
                versionInfo.parseMemo(b);
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.log(e);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            onCheckAnswered();
            // Example: a parsed code of "120" against an installed version code of 118 counts as
            // newer; a non-numeric code makes Integer.valueOf throw.
            if (versionInfo != null && !TextUtils.isEmpty(versionInfo.code)
                    && Integer.valueOf(versionInfo.code) > AppUtil
                    .getAppVersionCode(MapApplication.getApplication())) {
                if (versionInfo.hasMemo && versionInfo.info != null
                        && versionInfo.info.length() > 0
                        && versionInfo.url != null && versionInfo.url.length() > 0) {
                    updateInfo = versionInfo;
                    try {
                        VersionInfo oldInfo = loadUpdateInfo();
                        // A changed version code resets the ignore count before the new info
                        // overwrites the stored copy.
                        if (oldInfo != null && !versionInfo.code.equals(oldInfo.code)) {
                            preferences.putIntValue(SharePreferenceKeyEnum.app_uct, 0);
                        }
                        saveUpdateInfo(versionInfo);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    if (updateType != null && updateType.equals("auto")) {
                        handleUpdateInfo(true, versionInfo);
                    } else if (updateType != null && updateType.equals("check")) {
                        handleUpdateInfo(false, versionInfo);
                    }
                } else {
                    if (updateType != null && updateType.equals("check")) {
                        ToastHelper.showLongToast(MapApplication.getApplication()
                                .getResources()
                                .getString(R.string.act_update_noupdate));
                    }
                }
            } else {
                if (updateType != null && updateType.equals("check")) {
                    ToastHelper.showLongToast(MapApplication.getApplication()
                            .getResources()
                            .getString(R.string.act_update_noupdate));
                }
            }
        }
    }

    /**
     * The activity is held only weakly so pending messages don't keep it alive. Each message looks
     * up the current singleton, and UI messages are dropped once the activity is gone.
     */
    static class UpdateHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public UpdateHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 17 to 21 show the checking, install and update dialogs, start a background
            // download, or choose a download path by network. Code -1 carries download events.
            if (msg.what == 17) {
                if (activityRef.get() == null)
                    return;
                UpdateManager.getInstance().showCheckingDialog(
                        activityRef.get(), (Cancelable) msg.obj);
            } else if (msg.what == 18) {
                if (activityRef.get() == null)
                    return;
                UpdateManager.getInstance().showInstallDialog(
                        activityRef.get(), (VersionInfo) msg.obj);
            } else if (msg.what == 19) {
                if (activityRef.get() == null)
                    return;
                UpdateManager.getInstance().showUpdateDialog(
                        activityRef.get(), (VersionInfo) msg.obj);
            } else if (msg.what == 20) {
                if (activityRef.get() == null)
                    return;
                UpdateManager.getInstance().startBackgroundDownload(
                        activityRef.get(), (VersionInfo) msg.obj);
            } else if (msg.what == 21) {
                if (activityRef.get() == null)
                    return;
                UpdateManager.getInstance().downloadByNetwork(activityRef.get(),
                        (VersionInfo) msg.obj, msg.arg1);
            } else if (msg.what == -1) {
                // The download event state goes in arg1 (0 start, 1 progress, 2 done, 3 failed, 4
                // clear flag) and the progress in arg2; unknown states are ignored.
                switch (msg.arg1) {
                    case 0:
                        UpdateManager.getInstance().onDownloadStart(msg.arg1, msg.arg2);
                        break;
                    case 1:
                        UpdateManager.getInstance().onDownloadProgress(msg.arg1, msg.arg2);
                        break;
                    case 2:
                        UpdateManager.getInstance().onDownloadComplete(
                                activityRef.get(), msg.arg1);
                        break;
                    case 3:
                        UpdateManager.getInstance().onDownloadFailed(
                                activityRef.get(), msg.arg1, msg.arg2);
                        break;
                    case 4:
                        UpdateManager.getInstance().clearDownloadFlag();
                        break;
                }
            }
        }
    }

    /**
     * Writes each public boolean and String field of the VersionInfo under its field name. A null
     * String is skipped, so the earlier stored value for that key stays.
     */
    private void saveUpdateInfo(VersionInfo updateInfo) throws Exception {
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        Field[] fields = updateInfo.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == boolean.class) {
                editor.putBoolean(fields[i].getName(),
                        fields[i].getBoolean(updateInfo));
            } else if (fields[i].getType() == String.class) {
                if (fields[i].get(updateInfo) == null) {

                } else {
                    editor.putString(fields[i].getName(), fields[i].get(
                            updateInfo).toString());
                }
            }
        }

        editor.commit();
    }

    /**
     * Rebuilds a VersionInfo from keys named after its public fields. Missing keys give false or
     * "", final fields and other types keep the constructor's values, and only null preferences
     * yield null.
     */
    private VersionInfo loadUpdateInfo() throws Exception {
        if (preferences != null) {
            VersionInfo versionInfo = new VersionInfo();
            Field[] fields = VersionInfo.class.getFields();
            for (int i = 0; i < fields.length; i++) {
                // Final fields are skipped because reflection cannot set them without first
                // changing their access.
                if (Modifier.isFinal(fields[i].getModifiers()))
                    continue;
                if (fields[i].getType() == boolean.class) {
                    try {
                        fields[i].setBoolean(
                                versionInfo,
                                preferences.getSharedPreferences().getBoolean(
                                        fields[i].getName(), false));
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                } else if (fields[i].getType() == String.class) {
                    try {
                        fields[i].set(
                                versionInfo,
                                preferences.getSharedPreferences().getString(
                                        fields[i].getName(), ""));
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
            return versionInfo;
        }
        return null;
    }

}
