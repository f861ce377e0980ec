/*
 * Mutable holder of the tunnel settings for one network type. The id is fixed by the constructor.
 * Eleven fields have setters and ten have only getters, so those ten always return their initial
 * values. There is no locking, so a policy filled on one thread and read on another needs to be
 * handed over by the caller.
 */
package com.albetor.sdk.config;

/**
 * Tunnel policy of one network type (1 wifi, 2 to 4 the mobile generations). The parser fills the
 * optimization fields; the rest keep the defaults set here.
 */
public final class NetworkPolicy {

    /**
     * The only final field; without a setter, a policy stays tied to the network type it was
     * created for.
     */
    private final int id;
    private int compressionPolicy;
    private int protocol;
    private int compressionType;
    /**
     * Starts as an empty string rather than null, so getCachePeerHost returns null only if a
     * caller sets null.
     */
    private String cachePeerHost = "";
    /**
     * Defaults to 0 until the parser sets a port.
     */
    private int cachePeerPort;
    private boolean forceGzip;
    private boolean forceWsgDecode;
    private boolean useHostSuffix;
    /**
     * The only settable boolean that starts true, so a parser that skips it leaves back-to-source
     * on.
     */
    private boolean alwaysBackSource = true;
    private int wspInitWindow;
    private boolean useWmp;

    /**
     * Has no initializer and no setter, so getAuthKey returns null; callers have to accept null
     * here.
     */
    private String authKey;
    /**
     * Starts true, unlike the other getter-only booleans, webpCheckDisabled and vip, which start
     * false.
     */
    private boolean compressBody = true;
    private int mode = 0;
    private boolean webpCheckDisabled = false;
    private int webpLevel = 0;
    /**
     * The only getter-only int that starts at 1; mode, webpLevel, port and accessProtocol start at
     * 0.
     */
    private int connectionType = 1;
    private boolean vip = false;
    private String tag = "";
    private int port = 0;
    private int accessProtocol = 0;

    /**
     * Sets only the id; every other field keeps its initializer until a setter overwrites it.
     */
    public NetworkPolicy(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    public final int getCompressionPolicy() {
        return compressionPolicy;
    }

    public final void setCompressionPolicy(int compressionPolicy) {
        this.compressionPolicy = compressionPolicy;
    }

    public final int getProtocol() {
        return protocol;
    }

    public final void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public final int getCompressionType() {
        return compressionType;
    }

    public final void setCompressionType(int compressionType) {
        this.compressionType = compressionType;
    }

    public final String getCachePeerHost() {
        return cachePeerHost;
    }

    public final void setCachePeerHost(String cachePeerHost) {
        this.cachePeerHost = cachePeerHost;
    }

    public final int getCachePeerPort() {
        return cachePeerPort;
    }

    public final void setCachePeerPort(int cachePeerPort) {
        this.cachePeerPort = cachePeerPort;
    }

    public final boolean isForceGzip() {
        return forceGzip;
    }

    public final void setForceGzip(boolean forceGzip) {
        this.forceGzip = forceGzip;
    }

    public final boolean isForceWsgDecode() {
        return forceWsgDecode;
    }

    public final void setForceWsgDecode(boolean forceWsgDecode) {
        this.forceWsgDecode = forceWsgDecode;
    }

    public final boolean isUseHostSuffix() {
        return useHostSuffix;
    }

    public final void setUseHostSuffix(boolean useHostSuffix) {
        this.useHostSuffix = useHostSuffix;
    }

    public final boolean isAlwaysBackSource() {
        return alwaysBackSource;
    }

    public final void setAlwaysBackSource(boolean alwaysBackSource) {
        this.alwaysBackSource = alwaysBackSource;
    }

    public final int getWspInitWindow() {
        return wspInitWindow;
    }

    public final void setWspInitWindow(int wspInitWindow) {
        this.wspInitWindow = wspInitWindow;
    }

    public final boolean isUseWmp() {
        return useWmp;
    }

    public final void setUseWmp(boolean useWmp) {
        this.useWmp = useWmp;
    }

    public final String getAuthKey() {
        return authKey;
    }

    public final boolean isCompressBody() {
        return compressBody;
    }

    public final int getMode() {
        return mode;
    }

    public final boolean isWebpCheckDisabled() {
        return webpCheckDisabled;
    }

    public final int getWebpLevel() {
        return webpLevel;
    }

    public final int getConnectionType() {
        return connectionType;
    }

    public final boolean isVip() {
        return vip;
    }

    public final String getTag() {
        return tag;
    }

    public final int getPort() {
        return port;
    }

    public final int getAccessProtocol() {
        return accessProtocol;
    }
}
