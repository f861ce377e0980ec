/*
 * Reads a city table from a UTF-8 stream once. It groups cities under provinces in the order
 * provinces first appear and keeps a flat list for lookups. Point lookups scan every city for the
 * nearest centre. Name lookups return the first city in file order that matches.
 */
package com.nordafen.adcode;

import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.Projection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 城市与行政区划代码的查询。数据每行一个城市：
 * 省份|城市|行政区划代码|城市区号|中心经度|中心纬度|地图级别|拼音（按音节空格分开），# 开头的行为注释。
 * 一个点属于中心离它最近的城市。
 */
public class AdCode {

    private final ArrayList<AdProvince> provinces = new ArrayList<AdProvince>();

    private final ArrayList<AdCity> cities = new ArrayList<AdCity>();

    public AdCode(InputStream in) throws IOException {
        // The stream is read to its end but not closed here. A line with fewer than eight fields,
        // or with an unparseable number, makes the constructor throw.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            // Latitude (field 5) comes before longitude (field 4) in the projection call, which
            // turns the centre into level-20 pixels.
            GeoPoint center = Projection.LatLongToPixels(Double.parseDouble(f[5]), Double.parseDouble(f[4]), 20);
            String[] syllables = f[7].trim().split("\\s+");
            StringBuilder pinyin = new StringBuilder();
            StringBuilder initial = new StringBuilder();
            for (String s : syllables) {
                pinyin.append(s);
                // Example: syllables bei jing give pinyin beijing and initials bj.
                initial.append(s.charAt(0));
            }
            AdCity city = new AdCity(f[1], f[2], f[3], String.valueOf(center.x), String.valueOf(center.y), f[6],
                    pinyin.toString(), initial.toString());
            provinceOf(f[0]).getCitiesList().add(city);
            cities.add(city);
        }
    }

    private AdProvince provinceOf(String name) {
        for (AdProvince p : provinces) {
            if (p.getName().equals(name))
                return p;
        }
        AdProvince p = new AdProvince();
        p.SetName(name);
        provinces.add(p);
        return p;
    }

    /**
     * @return 20 级像素坐标 (x, y) 所在的城市，没有数据时为 null
     */
    public AdCity getAdCity(int x, int y) {
        AdCity nearest = null;
        double best = Double.MAX_VALUE;
        for (AdCity city : cities) {
            double dx = Double.parseDouble(city.getCx()) - x;
            double dy = Double.parseDouble(city.getCy()) - y;
            // Squared distance ranks cities the same as distance, without a square root. From
            // (100, 100), a centre at (103, 104) scores 25 and beats one at (90, 100), which
            // scores 100.
            double d = dx * dx + dy * dy;
            // Strict less-than keeps the earlier city on a tie.
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        return nearest;
    }

    /**
     * @return 该点所在城市的行政区划代码，没有数据时为 0
     */
    public long getAdcode(int x, int y) {
        AdCity city = getAdCity(x, y);
        return city == null ? 0 : Long.parseLong(city.getAdCode());
    }

    /**
     * @param cityName 城市名，可省略末尾的“市”
     * @return 该名字的城市，没有时为 null
     */
    public AdCity getAdCityName(String cityName) {
        if (cityName == null)
            return null;
        for (AdCity city : cities) {
            String name = city.getCity();
            // A stored name ending in 市 also matches without it, so 北京 finds 北京市. The argument
            // itself is compared as given.
            if (name.equals(cityName) || (name.endsWith("市") && name.substring(0, name.length() - 1).equals(cityName)))
                return city;
        }
        return null;
    }

    public ArrayList<AdProvince> getProvinceList() {
        // Returns the internal list itself, so a caller's changes alter this object's data.
        return provinces;
    }
}
