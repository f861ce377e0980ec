/*
 * Collects a tile layer's settings through chained calls that return this: the provider that
 * supplies tiles, the draw order, visibility, and whether to use a memory and a disk cache and how
 * large each may be. Fields start at their declared defaults, and the provider and cache directory
 * stay null until set.
 */
package com.qualelin.api.maps.model;

/**
 * 瓦片图层的选项：数据源、层级、可见性和缓存设置。
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;
    /**
     * Defaults to 0, as an unset float field.
     */
    private float zIndex;
    private boolean visible = true;
    private boolean memoryCacheEnabled = true;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, that is 5 MiB.
     */
    private int memCacheSize = 5 * 1024 * 1024;
    private boolean diskCacheEnabled = true;
    /**
     * 20 MiB, or 20,971,520 bytes. The int product stays well below int overflow and is widened to
     * long on assignment.
     */
    private long diskCacheSize = 20 * 1024 * 1024;
    private String diskCacheDir;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    /** Bytes of tile images kept in memory. */
    public TileOverlayOptions memCacheSize(int size) {
        this.memCacheSize = size;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    /** Bytes of tile images kept on disk. */
    public TileOverlayOptions diskCacheSize(long size) {
        this.diskCacheSize = size;
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        this.diskCacheDir = dir;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public Float getZIndex() {
        // Autoboxing wraps the primitive field, so this never returns null.
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public int getMemCacheSize() {
        return memCacheSize;
    }

    public boolean getDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public long getDiskCacheSize() {
        return diskCacheSize;
    }

    public String getDiskCacheDir() {
        return diskCacheDir;
    }
}
