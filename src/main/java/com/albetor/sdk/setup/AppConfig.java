package com.albetor.sdk.setup;

/**
 * 应用信息: the app key and id given to the SDK, with the package name and version.
 */
public final class AppConfig {

    private final String appKey;
    private final String appId;
    private final String packageName;
    private final String appVersion;

    public AppConfig(String appKey, String appId, String packageName, String appVersion) {
        this.appKey = appKey;
        this.appId = appId;
        this.packageName = packageName;
        this.appVersion = appVersion;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getAppVersion() {
        return appVersion;
    }
}
