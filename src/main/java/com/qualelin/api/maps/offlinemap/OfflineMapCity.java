/*
 * Extends City with the download fields for one offline map: url, size, state, version, completion
 * code and md5. The parcel form is City's five strings followed by these six fields in a fixed
 * order, and OfflineMapCity(Parcel) reads them back in exactly that order.
 */
package com.qualelin.api.maps.offlinemap;

import android.os.Parcel;

/**
 * 离线地图城市信息
 */
public class OfflineMapCity extends City{

    private String url = "";
    private long size = 0L;
    /**
     * A new instance starts in state 6, with empty strings and zero size and completion rather
     * than nulls.
     */
    private int state = 6;
    private String version = "";
    private int completeCode = 0;
    private String md5 = "";

    public OfflineMapCity() {
        super();
    }

    /**
     * 下载文件的网址
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取离线地图的大小
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * 获得离线地图的当前下载状态
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 获取当前离线地图的版本号
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取当前离线地图的下载率
     */
    public int getcompleteCode() {
        return completeCode;
    }

    /**
     * 获取当前下载文件的md5值
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first because OfflineMapCity(Parcel) calls super(source)
        // before reading the rest.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        // size is written as a long and state and completeCode as ints, so the read calls must use
        // the same types in the same positions.
        dest.writeLong(size);
        dest.writeInt(state);
        dest.writeString(version);
        dest.writeInt(completeCode);
        dest.writeString(md5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfflineMapCity> CREATOR = new OfflineMapCityCreator();

    public OfflineMapCity(Parcel source) {
        super(source);
        url = source.readString();
        size = source.readLong();
        state = source.readInt();
        version = source.readString();
        completeCode = source.readInt();
        md5 = source.readString();
    }
}
