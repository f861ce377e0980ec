/*
 * Describes one province for offline maps: its name, code, download state and list of cities, on
 * top of the fields inherited from City. The size is not stored but is summed from the cities on
 * each call. It travels through a Parcel with City's fields first and its own after, and the
 * Parcel constructor reads them back in that same order.
 */
package com.qualelin.api.maps.offlinemap;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * 离线地图省份信息
 */
public class OfflineMapProvince extends City {

    private String provinceName = "";
    private String provinceCode = "";
    private ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
    /**
     * The starting state; it changes only through setState or the Parcel constructor.
     */
    private int state = 6;

    public OfflineMapProvince() {
        super();
    }

    /**
     * 获取省份名称
     */
    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * 获取省份编码
     */
    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    /**
     * 获取省份下的城市列表
     */
    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<OfflineMapCity> cityList) {
        this.cityList = cityList;
    }

    /**
     * 获取全省离线地图的大小，即各城市大小之和
     */
    public long getSize() {
        long size = 0;
        for (OfflineMapCity city : cityList) {
            // Recomputed on each call, so it follows changes to the cities; an empty list gives 0.
            size += city.getSize();
        }
        return size;
    }

    /**
     * 获得全省离线地图的下载状态
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Writes City's five strings first, then these fields, in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(provinceName);
        dest.writeString(provinceCode);
        dest.writeInt(state);
        dest.writeTypedList(cityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static CREATOR, and this one is used when provinces are read
     * back from a Parcel.
     */
    public static final Creator<OfflineMapProvince> CREATOR = new OfflineMapProvinceCreator();

    public OfflineMapProvince(Parcel source) {
        // super(source) must run first because City's strings come first in the parcel; reading in
        // another order would put values into the wrong fields.
        super(source);
        provinceName = source.readString();
        provinceCode = source.readString();
        state = source.readInt();
        // Cities are rebuilt with OfflineMapCity.CREATOR, matching writeTypedList on the write
        // side.
        cityList = source.createTypedArrayList(OfflineMapCity.CREATOR);
    }
}
