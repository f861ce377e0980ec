/*
 * Mutable holder for one stored download row, filled through setters. The fields are
 * package-private so UpdateItem can read them directly, and they follow the columns of the
 * update_item table in OfflineDbHelper in the same order.
 */
package com.qualelin.api.mapcore.util;

/**
 * 从下载记录表读出的一行，交给 {@link UpdateItem#UpdateItem(ItemInfo)}。
 */
class ItemInfo {
    String title;
    String url;
    String adcode;
    String fileName;
    String version;
    long localLength;
    long remoteLength;
    String localPath;
    int index;
    /**
     * Set for province rows, matching the isProvince column.
     */
    boolean province;
    int completeCode;
    String cityCode;
    /**
     * Unlike the other fields, state is public and has no setter.
     */
    public int state;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLocalLength(long localLength) {
        this.localLength = localLength;
    }

    public void setRemoteLength(long remoteLength) {
        this.remoteLength = remoteLength;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setProvince(boolean province) {
        this.province = province;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
