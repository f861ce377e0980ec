/*
 * Holds a mutable description of the device: maker, model, OS release, build and SDK level, screen
 * density and size, network, user agent and language, plus some privately held values and an
 * extras map. Setters fill the fields one at a time, and other code reads them back. The tunnel
 * request builder copies the user agent, turns the network name into a header, and uses the width
 * and height to choose an image resize rate. Two getters build strings from pairs of fields
 * instead of returning a stored value.
 */
package com.albetor.sdk.setup;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息
 */
public final class ClientInfo2 {
    private String vendor;
    private String model;
    private String release;
    private String serial;
    private String connectionType;
    private String timezone;
    private String buildId;
    private String network;
    private String userAgent;
    /**
     * The numeric fields stay 0 until their setters run, so a fresh instance reports 0 for SDK
     * level, density, width and height.
     */
    private int sdkLevel;
    private int density;
    private int width;
    private int height;
    private String language;
    /**
     * Created once and never reassigned; the private getter returns this same live map, so changes
     * made through it change the object.
     */
    private final Map<String, String> extras = new HashMap<>();

    private void setSerial(String serial) {
        this.serial = serial;
    }

    private void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    private void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    private String getVendor() {
        return this.vendor;
    }

    private String getModel() {
        return this.model;
    }

    private String getSerial() {
        return this.serial;
    }

    private String getConnectionType() {
        return this.connectionType;
    }

    private String getTimezone() {
        return timezone;
    }

    private Map<String, String> getExtras() {
        return this.extras;
    }

    private String getLanguage() {
        return language;
    }

    public final String getRelease() {
        return this.release;
    }

    public final void setSdkLevel(int sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    public final void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public final String getBuildId() {
        return this.buildId;
    }

    public final void setDensity(int density) {
        this.density = density;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    /**
     * Joins vendor and model with a slash, e.g. "Acme" and "X1" give "Acme/X1"; an unset field
     * shows as the text null, as in "null/X1".
     */
    public final String getDeviceName() {
        return this.vendor + "/" + this.model;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setRelease(String release) {
        this.release = release;
    }

    public final String getNetwork() {
        return this.network;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final int getSdkLevel() {
        return sdkLevel;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final int getDensity() {
        return this.density;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Joins width and height with an asterisk, e.g. 1080 and 1920 give "1080*1920"; before the
     * setters run it returns "0*0".
     */
    public final String getResolution() {
        return this.width + "*" + this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
