package com.albetor.sdk.proxy;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.report.BaseRequest;
import com.albetor.sdk.setup.AppConfig;
import com.albetor.sdk.setup.ClientInfo2;
import com.albetor.sdk.setup.NetworkType;
import com.albetor.sdk.task.PeriodicTask;
import com.albetor.sdk.task.TaskHandle;
import com.albetor.sdk.task.TaskScheduler;
import com.albetor.sdk.utils.DeviceInfo;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared state: app identity, device details, the current config, the task scheduler and
 * the sender of report requests. The last one created is the one getInstance returns.
 */
public final class ProxyContext {

    private static final String TAG = "ProxyContext";

    private static volatile ProxyContext instance;

    private final Context context;
    private final AppConfig appConfig;
    private final SdkConfig sdkConfig;
    private final ClientInfo2 clientInfo = new ClientInfo2();
    private final KeyValueStore keyValueStore;
    private final TaskScheduler scheduler = new TaskScheduler();
    private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();

    public ProxyContext(Context context, AppConfig appConfig, SdkConfig sdkConfig) {
        this.context = context.getApplicationContext();
        this.appConfig = appConfig;
        this.sdkConfig = sdkConfig;
        this.keyValueStore = new KeyValueStore(this.context);
        fillClientInfo();
        instance = this;
    }

    public static ProxyContext getInstance() {
        return instance;
    }

    private void fillClientInfo() {
        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(context);
        clientInfo.setVendor(Build.MANUFACTURER);
        clientInfo.setModel(Build.MODEL);
        clientInfo.setRelease(Build.VERSION.RELEASE);
        clientInfo.setSdkLevel(Build.VERSION.SDK_INT);
        clientInfo.setBuildId(Build.ID);
        clientInfo.setDensity(dm.densityDpi);
        clientInfo.setWidth(dm.widthPixels);
        clientInfo.setHeight(dm.heightPixels);
        clientInfo.setNetwork(getNetworkType().getGenerationName());
        clientInfo.setUserAgent(System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE));
        clientInfo.setLanguage(Locale.getDefault().getLanguage());
    }

    public final Context getContext() {
        return context;
    }

    public final AppConfig getAppConfig() {
        return appConfig;
    }

    public final SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public final ClientInfo2 getClientInfo() {
        return clientInfo;
    }

    public final KeyValueStore getKeyValueStore() {
        return keyValueStore;
    }

    public final NetworkType getNetworkType() {
        return NetworkType.detect(context);
    }

    /**
     * The config is in force while the SDK is enabled and its expiry time (ms since 1970) lies
     * ahead; a config that never set one has expired.
     */
    public final boolean isConfigValid() {
        return sdkConfig.isEnableSdk() && System.currentTimeMillis() < sdkConfig.getExpiredTime();
    }

    public final void log(String msg) {
        Log.d(TAG, msg);
    }

    public final TaskHandle schedule(PeriodicTask task) {
        return scheduler.schedule(task);
    }

    /**
     * Sends the request on a background thread; without a config in force it fails at once.
     */
    public final void sendRequest(BaseRequest request) {
        if (!isConfigValid()) {
            request.onFailure("config expired");
            return;
        }
        requestExecutor.execute(request);
    }

    public final void onSpeedTestFinished(Object result) {
        log("speed test finished");
    }
}
