/*
 * Holds one city's fields as strings, fixed once built. Only code in this package can create one,
 * and AdCode builds each from a line of its table. The centre is kept as the decimal text of
 * level-20 pixel coordinates and parsed back to numbers on every point lookup.
 */
package com.nordafen.adcode;

/**
 * 城市：名称、行政区划代码、区号、中心点（20 级像素坐标）、地图级别、拼音与拼音首字母。
 */
public class AdCity {

    private final String city;
    private final String adCode;
    private final String code;
    private final String cx;
    private final String cy;
    private final String level;
    private final String pinyin;
    private final String initial;

    AdCity(String city, String adCode, String code, String cx, String cy, String level, String pinyin,
           String initial) {
        this.city = city;
        this.adCode = adCode;
        this.code = code;
        this.cx = cx;
        this.cy = cy;
        this.level = level;
        this.pinyin = pinyin;
        this.initial = initial;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCode() {
        return code;
    }

    public String getCx() {
        return cx;
    }

    public String getCy() {
        return cy;
    }

    public String getLevel() {
        return level;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getInitial() {
        return initial;
    }
}
