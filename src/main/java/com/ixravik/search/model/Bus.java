/*
 * Serializable bus line: service details, parallel arrays of station ids, names and coordinates,
 * the line's shape points, and a helper that builds the fare text.
 */
package com.ixravik.search.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 公交线路：线路信息和沿线站点（站点坐标为 GeoPoint 的像素坐标）
 */
public class Bus implements Serializable {
    public String id;
    public String name;
    public String key_name;
    public String areacode;
    public int type;
    public int status;
    public int auto;
    public String company;
    public int interval;
    public boolean isRealTime;
    /** 票价，单位元 */
    public String basic_price;
    public String total_price;
    /** 线路长度，单位米 */
    public int length;
    public int point_num;
    public String startName;
    public String endName;
    /** 首末班时间，HHMM */
    public int startTime;
    public int endTime;
    public String[] stationIds;
    public String[] stations;
    public int[] stationX;
    public int[] stationY;
    public int[] coordX;
    public int[] coordY;

    /**
     * 票价说明：起步价与全程价相同时只显示一个价格，没有票价时为 null
     */
    public String getTicketDesc() {
        // Basic "2" with total "5" gives "票价2-5元". An empty total, or one equal to basic, gives
        // "票价2元". An empty basic price gives null.
        if (TextUtils.isEmpty(basic_price)) {
            return null;
        }
        if (TextUtils.isEmpty(total_price) || total_price.equals(basic_price)) {
            return "票价" + basic_price + "元";
        }
        return "票价" + basic_price + "-" + total_price + "元";
    }
}
