/*
 * Holds the SDK's current settings, starting from built-in defaults and updated in place from JSON
 * through ConfigParser. Network settings live in a SparseArray of four NetworkPolicy objects keyed
 * 1 to 4. Node, log and domain-rule settings sit in objects and a list that the parser mutates
 * through their getters rather than replacing. A few fields are atomics and the rest are plain
 * fields. The setters for the auth interval and the signal string reject or replace some inputs
 * instead of storing them.
 */
package com.albetor.sdk.config;

import android.text.TextUtils;
import android.util.SparseArray;

import com.albetor.sdk.utils.SdkConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * containing current configs and valid time
 */
public final class SdkConfig {

    private static final String EMPTY = "";
    private static final String DEFAULT_SIGNAL = "ws_cdn_signal=302_redirect";

    /**
     * Values of serviceType; each isMode method compares against one of them.
     */
    private static final int MODE_DEBUG = 2;
    private static final int MODE_ENABLED = 1;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_FORCED = 3;

    /**
     * Keyed by capability 1 to 4, with all four entries filled in the constructor;
     * getNetworkPolicy relies on key 3 being present as its fallback.
     */
    private SparseArray<NetworkPolicy> policies;
    private final AtomicLong expiredTime = new AtomicLong(0);
    private int analysisPolicy = 1;
    /**
     * Starts as MODE_DEBUG when SdkConstants.reportEnabled is true at construction and as
     * MODE_DEFAULT otherwise; a serviceType value in the JSON overwrites it.
     */
    private final AtomicInteger serviceType = new AtomicInteger(SdkConstants.reportEnabled ? MODE_DEBUG : MODE_DEFAULT);
    private final AtomicBoolean showToast = new AtomicBoolean(false);
    private String crashLogReportUrl = EMPTY;

    private final AtomicBoolean enableSdk = new AtomicBoolean(true);
    private final LogPolicy logPolicy = new LogPolicy();
    private final NodeConfig nodeConfig = new NodeConfig();
    /**
     * Default kept until a positive authInterval arrives, because setAuthInterval rejects all
     * other values.
     */
    private int authInterval = 60;
    private String filteredUrlRegex = EMPTY;
    private String allowedUrlRegex = EMPTY;
    private int httpReadTimeout = -1;
    private boolean deleteExif = true;
    private String packageSuffix = EMPTY;
    private String specialConnectRegex = EMPTY;
    private boolean prefetchControl = false;
    private boolean compressBody = true;
    /**
     * Null by default, and parseConfig passes the current value as the fallback, so it stays null
     * until authKey appears in the JSON.
     */
    private String authKey = null;
    private String picUrlRegex = EMPTY;
    private String resizeUrlRegex = EMPTY;
    private String resizeRate = EMPTY;
    private int maaBillingType = 0;
    /**
     * Final and shared: parseDomainRules clears and refills it through getDomainRules, so anyone
     * holding this list sees each update.
     */
    private final List<DomainRule> domainRules = new ArrayList<DomainRule>();

    private String specDnsUrlRegex = EMPTY;
    /**
     * Starts at DEFAULT_SIGNAL, and setSignal replaces null or empty input with that default, so
     * this field is never null or empty.
     */
    private String signal = DEFAULT_SIGNAL;

    public SdkConfig() {
        policies = new SparseArray<NetworkPolicy>();
        policies.put(1, new NetworkPolicy(1));
        policies.put(2, new NetworkPolicy(2));
        policies.put(3, new NetworkPolicy(3));
        policies.put(4, new NetworkPolicy(4));
        // In report mode the cellular policies start with alwaysBackSource false; WiFi policy 1
        // keeps the default from NetworkPolicy.
        if (SdkConstants.reportEnabled) {
            getNetworkPolicy(2).setAlwaysBackSource(false);
            getNetworkPolicy(3).setAlwaysBackSource(false);
            getNetworkPolicy(4).setAlwaysBackSource(false);
        }
    }

    public final LogPolicy getLogPolicy() {
        return logPolicy;
    }

    public final NetworkPolicy getNetworkPolicy(int capability) {
        // Unknown capabilities fall back to policy 3. Example: getNetworkPolicy(7) returns the
        // same object as getNetworkPolicy(3).
        return policies.get(capability) == null ? policies.get(3) : policies.get(capability);
    }

    public final void setExpiredTime(long value) {
        this.expiredTime.set(value);
    }
    /**
     * Iterates the SparseArray by index, which reaches all four policies whatever their key order;
     * a later JSON update can still set alwaysBackSource per network.
     */
    public final void onViaProxyChanged(boolean viaProxy) {
        // Every stored policy ends with alwaysBackSource set to the value passed in.
        for (int i = 0, n = policies.size(); i < n; i++) {
            NetworkPolicy networkPolicy = policies.valueAt(i);
            networkPolicy.setAlwaysBackSource(viaProxy);
        }
    }

    public final NodeConfig getNodeConfig() {
        return nodeConfig;
    }
    /**
     * update config from json
     *
     * @param json config string in json format
     * @return true if the update was successful, false otherwise
     */
    public final boolean updateFromJson(String json) {
        // Updates this object in place; on a false result, some fields may already hold new values
        // if the failure came after the JSON text was parsed.
        return ConfigParser.parseConfig(this, json);
    }


    /**
     * Always returns a new config and never null, whatever the JSON holds.
     */
    public static SdkConfig fromJson(String json) {
        SdkConfig config = new SdkConfig();
        // on failure the defaults are kept
        ConfigParser.parseConfig(config, json);
        return config;
    }

    public final void setShowToast(boolean showToast) {
        this.showToast.set(showToast);
    }
    public final void setServiceType(int type) {
        this.serviceType.set(type);
    }

    public final int getServiceType() {
        return serviceType.get();
    }

    /**
     * Each mode check compares serviceType with one constant; values outside 0 to 3 match none of
     * them.
     */
    private boolean isModeDefault() {
        return serviceType.get() == MODE_DEFAULT;
    }

    private boolean isModeEnabled() {
        return serviceType.get() == MODE_ENABLED;
    }


    public final boolean isModeDebug() {
        return serviceType.get() == MODE_DEBUG;
    }

    private boolean isModeForced() {
        return serviceType.get() == MODE_FORCED;
    }

    public final void setEnableSdk(boolean enable) {
        this.enableSdk.set(enable);
    }

    public final boolean isEnableSdk() {
        return enableSdk.get();
    }

    public final void setFilteredUrlRegex(String filteredUrlRegex) {
        this.filteredUrlRegex = filteredUrlRegex;
    }

    public final void setAllowedUrlRegex(String allowedUrlRegex) {
        this.allowedUrlRegex = allowedUrlRegex;
    }

    public final void setHttpReadTimeout(int httpReadTimeout) {
        this.httpReadTimeout = httpReadTimeout;
    }

    public final void setCrashLogReportUrl(String crashLogReportUrl) {
        this.crashLogReportUrl = crashLogReportUrl;
    }

    public final void setDeleteExif(boolean deleteExif) {
        this.deleteExif = deleteExif;
    }

    public final void setPackageSuffix(String packageSuffix) {
        this.packageSuffix = packageSuffix;
    }

    public final void setSpecialConnectRegex(String specialConnectRegex) {
        this.specialConnectRegex = specialConnectRegex;
    }

    public final void setPrefetchControl(boolean prefetchControl) {
        this.prefetchControl = prefetchControl;
    }

    public final void setCompressBody(boolean compressBody) {
        this.compressBody = compressBody;
    }

    public final void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public final void setPicUrlRegex(String picUrlRegex) {
        this.picUrlRegex = picUrlRegex;
    }

    public final void setResizeUrlRegex(String resizeUrlRegex) {
        this.resizeUrlRegex = resizeUrlRegex;
    }

    public final void setResizeRate(String resizeRate) {
        this.resizeRate = resizeRate;
    }

    public final void setMaaBillingType(int maaBillingType) {
        this.maaBillingType = maaBillingType;
    }

    public final void setAuthInterval(int authInterval) {
        // Zero or negative values are ignored. Example: 0 keeps the current 60, while 30 replaces
        // it.
        if (authInterval > 0) {
            this.authInterval = authInterval;
        }
    }

    public final void setSpecDnsUrlRegex(String specDnsUrlRegex) {
        this.specDnsUrlRegex = specDnsUrlRegex;
    }

    public final void setSignal(String signal) {
        // Null or empty input restores DEFAULT_SIGNAL instead of being stored.
        this.signal = TextUtils.isEmpty(signal) ? DEFAULT_SIGNAL : signal;
    }

    public final long getExpiredTime() {
        return expiredTime.get();
    }

    public final void setAnalysisPolicy(int analysisPolicy) {
        this.analysisPolicy = analysisPolicy;
    }

    public final int getAnalysisPolicy() {
        return analysisPolicy;
    }

    public final String getPackageSuffix() {
        return packageSuffix;
    }

    public final boolean isDeleteExif() {
        return deleteExif;
    }

    public final String getCrashLogReportUrl() {
        return crashLogReportUrl;
    }

    public final String getFilteredUrlRegex() {
        return filteredUrlRegex;
    }

    public final boolean isShowToast() {
        return showToast.get();
    }

    public final String getAllowedUrlRegex() {
        return allowedUrlRegex;
    }

    public final int getHttpReadTimeout() {
        return httpReadTimeout;
    }

    public final String getSpecialConnectRegex() {
        return specialConnectRegex;
    }

    public final boolean isPrefetchControl() {
        return prefetchControl;
    }

    public final boolean isCompressBody() {
        return compressBody;
    }

    public final String getAuthKey() {
        return authKey;
    }

    public final String getPicUrlRegex() {
        return picUrlRegex;
    }

    public final String getResizeUrlRegex() {
        return resizeUrlRegex;
    }

    public final String getResizeRate() {
        return resizeRate;
    }

    public final int getMaaBillingType() {
        return maaBillingType;
    }

    public final int getAuthInterval() {
        return authInterval;
    }

    public final String getSpecDnsUrlRegex() {
        return specDnsUrlRegex;
    }

    public final String getSignal() {
        return signal;
    }
    public final List<DomainRule> getDomainRules() {
        return domainRules;
    }
}
