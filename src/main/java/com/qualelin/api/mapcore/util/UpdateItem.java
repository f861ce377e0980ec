/*
 * Holds one download-record row as plain fields, filled through setters or copied from an
 * ItemInfo. String fields start as empty strings, so a row built with the no-argument constructor
 * yields empty text rather than null until set. Some values have a setter under one name and
 * readers under two, and state has no setter at all.
 */
package com.qualelin.api.mapcore.util;

/**
 * 下载记录表（update_item）的一行。DTEntity/DTInfo 与 UpdateItemTable 用两套名字读写同一组值：
 * city/title、code/cityCode、dataFileTempPath/fileName、localSize/localLength、size/remoteLength、
 * isSheng/isProvince 各是同一个值。
 */
class UpdateItem {
    private String city = "";
    private String url = "";
    private String adcode = "";
    private String dataFileTempPath = "";
    private String version = "";
    /**
     * Bytes present locally; both getLocalSize and getLocalLength return it.
     */
    private long localSize;
    /**
     * Written only by setSize or the ItemInfo constructor, and read back only through
     * getRemoteLength.
     */
    private long size;
    private String localPath = "";
    private int index;
    private boolean sheng;
    private int completeCode;
    private String code = "";
    /**
     * Public and without a setter, so it is assigned directly or copied from ItemInfo.state;
     * getState reads the same field.
     */
    public int state;

    public UpdateItem() {
    }

    /**
     * Copies each of the thirteen fields from info, one to one, so every empty-string default is
     * replaced by whatever info holds, null included.
     */
    public UpdateItem(ItemInfo info) {
        this.city = info.title;
        this.url = info.url;
        this.adcode = info.adcode;
        this.dataFileTempPath = info.fileName;
        this.version = info.version;
        this.localSize = info.localLength;
        this.size = info.remoteLength;
        this.localPath = info.localPath;
        this.index = info.index;
        this.sheng = info.province;
        this.completeCode = info.completeCode;
        this.code = info.cityCode;
        this.state = info.state;
    }

    public String getCity() {
        return city;
    }

    public String getTitle() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getDataFileTempPath() {
        return dataFileTempPath;
    }

    public String getFileName() {
        return dataFileTempPath;
    }

    public void setDataFileTempPath(String dataFileTempPath) {
        this.dataFileTempPath = dataFileTempPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getLocalSize() {
        return localSize;
    }

    public long getLocalLength() {
        return localSize;
    }

    public void setLocalSize(long localSize) {
        this.localSize = localSize;
    }

    public long getRemoteLength() {
        return size;
    }

    /**
     * Its only reader is getRemoteLength; there is no getSize.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSheng() {
        return sheng;
    }

    public boolean isProvince() {
        return sheng;
    }

    /**
     * Sets the value that both isSheng and isProvince return.
     */
    public void setIsSheng(boolean sheng) {
        this.sheng = sheng;
    }

    public int getCompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public String getCode() {
        return code;
    }

    public String getCityCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getState() {
        return state;
    }
}
