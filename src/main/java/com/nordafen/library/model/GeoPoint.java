/*
 * Holds a map point as integer pixel coordinates at zoom 20. It converts to and from longitude and
 * latitude through Projection, and asks the ad-code lookup for the city and code at those pixels.
 * Each getter redoes the conversion on every call, so reading latitude and longitude together
 * converts twice.
 */
package com.nordafen.library.model;

import com.nordafen.adcode.AdCity;
import com.nordafen.adcode.AdCodeMonitor;
import com.nordafen.library.util.Projection;

import java.io.Serializable;

/**
 * 地图点，x、y 为 20 级的墨卡托像素坐标。
 */
public class GeoPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;

    public int y;

    public GeoPoint() {
    }

    public GeoPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @param lon 经度
     * @param lat 纬度
     */
    public GeoPoint(double lon, double lat) {
        setLonLat(lon, lat);
    }

    public GeoPoint setLonLat(double lon, double lat) {
        // Projection takes latitude first, the reverse of this method's parameter order. Rounding
        // to whole pixels drops fractions of a pixel.
        GeoPoint p = Projection.LatLongToPixels(lat, lon, 20);
        x = p.x;
        y = p.y;
        return this;
    }

    public double getLatitude() {
        // PixelsToLatLong puts longitude in x and latitude in y, so y is the latitude here.
        return Projection.PixelsToLatLong(x, y, 20).y;
    }

    public double getLongitude() {
        return Projection.PixelsToLatLong(x, y, 20).x;
    }

    /**
     * @return 该点所在城市的名称，查不到时为 null
     */
    public String getCity() {
        AdCity city = AdCodeMonitor.getAdCodeInst().getAdCity(x, y);
        return city == null ? null : city.getCity();
    }

    /**
     * @return 该点所在城市的行政区划代码，查不到时为 0
     */
    public long getAdCode() {
        return AdCodeMonitor.getAdCodeInst().getAdcode(x, y);
    }
}
