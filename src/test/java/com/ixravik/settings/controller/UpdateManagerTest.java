/*
 * Runs the update manager against the local server: a version check, downloading and installing, a
 * download over https, a failed background download, and the checking dialog. Each test calls
 * start(), which resets the manager's singleton and FileProvider's cached roots through
 * reflection, fakes a connected Wi-Fi network and starts auto update on a new activity. The work
 * finishes off the main thread, so the tests poll with waitUntil and read dialogs, toasts,
 * notifications and started activities from Robolectric shadows. offer() writes a version record
 * straight into the manager's private updateInfo field, so the download paths run without a check.
 */
package com.ixravik.settings.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;
import com.ixravik.map.UserTap;
import com.ixravik.map.util.MapSharePreference;
import com.ixravik.map.util.MapSharePreference.SharePreferenceKeyEnum;
import com.ixravik.map.util.MapSharePreference.SharePreferenceName;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import unnamed.DownloadManager;
import unnamed.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MapApplication.class)
public class UpdateManagerTest {

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds. It idles the main looper on
        // each pass so callbacks posted from worker threads run. The final assert fails the test
        // if the condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String message(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        // Returns an empty string when there is no dialog or it has no message view, so callers
        // can use startsWith and contains without null checks.
        return message == null ? "" : message.getText().toString();
    }

    /** Whether the "正在检查程序版本" dialog is up. */
    static boolean checking() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.msg_progress);
            // Dialogs that were shown and later dismissed fail the isShowing check, so only a
            // checking dialog still on screen counts.
            if (dialog.isShowing() && message != null && message.getText().toString().equals("正在检查程序版本"))
                return true;
        }
        return false;
    }

    /** A fresh app on Wi-Fi. */
    static FragmentActivity start() throws Exception {
        LocalServer.start();
        // a fresh app: no earlier test's manager (with its activity) or FileProvider folders stay
        Field manager = UpdateManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before auto update starts, matching the "on Wi-Fi"
        // setting that each test assumes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UpdateManager.getInstance().startAutoUpdate(activity);
        return activity;
    }

    /** "检查更新" on Wi-Fi: the server's newer version is offered, downloaded, then offered for installing. */
    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        FragmentActivity activity = start();
        UpdateManager.getInstance().checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        // The offer dialog is awaited first, and only then is the checking dialog required to be
        // gone.
        waitUntil(() -> message(ShadowDialog.getLatestDialog()).startsWith("已发现新版本，是否要立即升级？"));
        assertFalse(checking());
        assertTrue(message(ShadowDialog.getLatestDialog()).endsWith("地图数据和导航更新"));
        // Tapping OK on the offer starts the download. The next wait is for the install prompt
        // that follows it.
        UserTap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));

        waitUntil(() -> message(ShadowDialog.getLatestDialog()).contains("新版本已下载完成,是否安装"));
        // The started activity is the installer: a VIEW intent with the APK MIME type and a
        // content URI under the app's FileProvider authority, pointing at the cached package.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixravik.map.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/Exampleco/apk/ExampleMaps_ixravik_2"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 carries a pending intent. Its saved intent must hold the same URI, so
        // tapping the notice installs the same file as the dialog does.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(install.getData(), tapped.getData());
        File sent = new File(LocalServer.DATA, "ixravik_app_update/update/ixravik.apk");
        File got = new File(activity.getCacheDir(), "Exampleco/apk/ExampleMaps_ixravik_2");
        // Comparing the bytes proves the cached file is exactly the package the server sent, not
        // just a file with the right name.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(got.toPath()));
    }

    /** A package on an https address starts downloading, as one on http does. */
    @Test
    public void httpsPackageAddressStartsDownloading() throws Exception {
        start();
        VersionInfo version = offer("https://127.0.0.1:" + LocalServer.PORT + "/ixravik_app_update/update/ixravik.apk");
        // The download is started directly from the planted record, with argument 2 here and 3 in
        // the background test.
        UpdateManager.getInstance().checkDownloadState(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadManager.getInstance().isTaskActive(version.url));
        UpdateManager.getInstance().cancelDownload();
        // the cancelled fetch is reported as failed; the report must come in this test
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A background download that fails (no such package) shows the failure notice and does not crash. */
    @Test
    public void failedBackgroundDownloadIsNotified() throws Exception {
        FragmentActivity activity = start();
        // The background-download flag is set in the download preferences before the record is
        // planted and the download started.
        new MapSharePreference(SharePreferenceName.appDownloadUrl).putBooleanValue(
                SharePreferenceKeyEnum.IsBackgroundDownload, true);
        // The address points at a package the server does not have, so the fetch fails.
        offer("http://127.0.0.1:" + LocalServer.PORT + "/ixravik_app_update/update/missing.apk");
        UpdateManager.getInstance().checkDownloadState(3);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is reused for the failure, and its text reads as a retry prompt.
        assertEquals("下载失败，点击后重试",
                String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** The answer comes before the "正在检查程序版本" dialog is shown: the dialog does not stay up. */
    @Test
    public void checkingDialogDoesNotStayWhenTheAnswerCameFirst() throws Exception {
        start();
        UpdateManager.getInstance().checkUpdate();
        Field info = UpdateManager.class.getDeclaredField("updateInfo");
        info.setAccessible(true);
        // The field is polled without idling the main looper, so the answer lands while showing
        // the checking dialog is still queued. waitUntil then runs that queued work, and the
        // dialog must not stay up.
        for (int i = 0; i < 200 && info.get(UpdateManager.getInstance()) == null; i++) {
            Thread.sleep(50);
        }
        waitUntil(() -> message(ShadowDialog.getLatestDialog()).startsWith("已发现新版本，是否要立即升级？"));
        assertFalse(checking());
    }

    /** Version 2 of the app, on the given address, as the update check would have found it. */
    private static VersionInfo offer(String url) throws Exception {
        VersionInfo version = new VersionInfo();
        version.url = url;
        // Version code "2" and app name match the folder and file name that the install test
        // expects.
        version.code = "2";
        version.appName = "ixravik";
        Field info = UpdateManager.class.getDeclaredField("updateInfo");
        info.setAccessible(true);
        info.set(UpdateManager.getInstance(), version);
        return version;
    }
}
