package com.qualelin.streetview.api;

/**
 * 服务接口 url
 */
public class UrlConfig {

    // 基础地址url
    public static String baseUrl;
    // nearest url
    public static String nearestUrl = "property/nearest?lonlat=LONLAT";
    // nearestPrefix url
    public static String nearestPrefixUrl = "property/nearest?";
    // Station url
    public static String stationUrl = "property/i/STATIONID?t=555";
    //附近点
    public static String nearbyUrl = "property/nearby?";

}
