/*
 * A parcelable holder for one city's name, code, adcode and two more string fields, jianpin and
 * pinyin. writeToParcel writes the five strings in a fixed order and the Parcel constructor reads
 * them back in that same order, so the two must be changed together or fields will come back
 * swapped.
 */
package com.qualelin.api.maps.offlinemap;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable{

    private String adcode;
    private String city;
    private String code;
    private String jianpin;
    private String pinyin;

    /**
     * 设置对应城市名称
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 获取对应城市名称
     */
    public String getCity() {
        return city;
    }

    /**
     * 设置城市编码
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 获取城市编码
     */
    public String getCode() {
        return code;
    }

    public String getJianpin() {
        return jianpin;
    }

    public void setJianpin(String jianpin) {
        this.jianpin = jianpin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (city, code, jianpin, pinyin, adcode) differs from the field declaration
        // order and must match the reads in City(Parcel).
        dest.writeString(city);
        dest.writeString(code);
        dest.writeString(jianpin);
        dest.writeString(pinyin);
        dest.writeString(adcode);
    }


    public static final Creator<City> CREATOR = new CityCreator();

    /**
     * A no-argument constructor leaves every field null until a setter runs.
     */
    public City(){}

    public City(Parcel source) {
        city = source.readString();
        code = source.readString();
        jianpin = source.readString();
        pinyin = source.readString();
        adcode = source.readString();
    }
}
