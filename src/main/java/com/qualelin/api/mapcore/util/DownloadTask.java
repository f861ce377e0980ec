/*
 * Describes one row of the download table as a city or province download. It is built from the
 * offline-map city or province models, restored from a stored UpdateItem, and turned back into an
 * UpdateItem by toUpdateItem() for saving. The checksum has no column of its own and survives only
 * as the name of the temporary file.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import com.qualelin.api.maps.offlinemap.OfflineMapCity;
import com.qualelin.api.maps.offlinemap.OfflineMapProvince;

/**
 * 一个城市或省份的下载记录，存在下载记录表（update_item）里。省份记录没有校验值。
 */
public class DownloadTask {
    private Context context;
    private String city = "";
    private String adcode = "";
    private String code = "";
    private String url = "";
    private String version = "";
    private String md5 = "";
    private long size;
    private String localPath = "";
    private String tempPath = "";
    private int completeCode;
    private boolean province;
    public int status;

    /**
     * Province records get no URL, version, checksum or paths. localPath stays empty until
     * prepare() is called.
     */
    public DownloadTask(OfflineMapProvince province, Context context) {
        this.context = context;
        this.city = province.getProvinceName();
        this.adcode = province.getProvinceCode();
        this.code = province.getProvinceCode();
        this.size = province.getSize();
        this.status = province.getState();
        // State 4 counts as fully done (100), and any other state as 0.
        this.completeCode = province.getState() == 4 ? 100 : 0;
        this.province = true;
    }

    DownloadTask(OfflineMapCity city, Context context) {
        this.context = context;
        this.city = city.getCity();
        this.adcode = city.getAdcode();
        this.code = city.getCode();
        this.url = city.getUrl();
        this.version = city.getVersion();
        this.md5 = city.getMd5();
        this.size = city.getSize();
        this.status = city.getState();
        this.completeCode = city.getcompleteCode();
        // Both paths come from OfflineUtil, so they match the directory and temp file the
        // downloader uses for the same adcode and checksum.
        this.localPath = OfflineUtil.getDataDir(context, adcode).getAbsolutePath();
        this.tempPath = OfflineUtil.getTempFile(context, md5).getAbsolutePath();
    }

    /**
     * 从表中的一行恢复；校验值取自临时文件名（见 {@link OfflineUtil#getTempFile}）。
     */
    DownloadTask(UpdateItem item) {
        // The context stays null here, and prepare() passes that null on to
        // AppUtil2.getOfflinePath.
        this.city = item.getCity();
        this.adcode = item.getAdcode();
        this.code = item.getCode();
        this.url = item.getUrl();
        this.version = item.getVersion();
        this.size = item.getRemoteLength();
        this.localPath = item.getLocalPath();
        this.tempPath = item.getDataFileTempPath();
        this.completeCode = item.getCompleteCode();
        this.province = item.isSheng();
        this.status = item.getState();
        // Example: a temp path ending in "ab12.tmp" gives the checksum "ab12". A null path, or a
        // name without ".tmp" as for provinces, gives "".
        String name = tempPath == null ? "" : new java.io.File(tempPath).getName();
        this.md5 = name.endsWith(".tmp") ? name.substring(0, name.length() - 4) : "";
    }

    /**
     * 省份记录的数据目录。
     */
    public void prepare() {
        this.localPath = AppUtil2.getOfflinePath(context) + adcode;
    }

    UpdateItem toUpdateItem() {
        UpdateItem item = new UpdateItem();
        item.setCity(city);
        item.setAdcode(adcode);
        item.setCode(code);
        item.setUrl(url);
        item.setVersion(version);
        item.setSize(size);
        item.setLocalPath(localPath);
        item.setDataFileTempPath(tempPath);
        item.setCompleteCode(completeCode);
        item.setIsSheng(province);
        item.state = status;
        return item;
    }

    public String getCity() {
        return city;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public int getCompleteCode() {
        return completeCode;
    }
}
