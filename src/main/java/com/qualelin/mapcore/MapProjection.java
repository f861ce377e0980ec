package com.qualelin.mapcore;

import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.VisibleRegion;

/**
 * Web Mercator projection of the map. Geo coordinates are pixels of a 256-pixel tile world at
 * zoom 20 (x east, y south); map coordinates are geo units relative to the camera center with y
 * pointing north; window coordinates are view pixels. The camera is flat: tilt is not projected.
 */
public class MapProjection {
    /** Geo units across the world: 256 pixels times 2^20. */
    public static final int WORLD_SIZE = 256 << 20;
    private static final double MAX_LATITUDE = 85.0511287798;

    private int centerX = WORLD_SIZE / 2;
    private int centerY = WORLD_SIZE / 2;
    private float zoom = 10;
    private float bearing = 0;
    private int width;
    private int height;
    private int anchorX;
    private int anchorY;

    public static void lonlat2Geo(double lon, double lat, IPoint out) {
        lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sin = Math.sin(Math.toRadians(lat));
        out.x = (int) Math.round((lon + 180.0) / 360.0 * WORLD_SIZE);
        out.y = (int) Math.round((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE);
    }

    /** Puts the longitude in x and the latitude in y. */
    public static void geo2LonLat(int x, int y, DPoint out) {
        out.x = (double) x / WORLD_SIZE * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / WORLD_SIZE;
        out.y = Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** Sets the camera this projection maps through. */
    public void setCamera(int geoCenterX, int geoCenterY, float zoom, float bearing) {
        this.centerX = geoCenterX;
        this.centerY = geoCenterY;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    /** Sets the view size and the pixel the camera center is drawn at. */
    public void setViewport(int width, int height, int anchorX, int anchorY) {
        this.width = width;
        this.height = height;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /** Geo units per screen pixel at the current zoom. */
    public double getGeoPerPixel() {
        return Math.pow(2, 20 - zoom);
    }

    public void getGeoCenter(IPoint out) {
        out.x = centerX;
        out.y = centerY;
    }

    public void geo2Map(int x, int y, FPoint out) {
        out.x = x - centerX;
        out.y = centerY - y;
    }

    public void map2Geo(float x, float y, IPoint out) {
        out.x = (int) Math.round((double) centerX + x);
        out.y = (int) Math.round((double) centerY - y);
    }

    /** Window pixel to map coordinates; the screen's up direction points at the bearing. */
    public void win2Map(int x, int y, FPoint out) {
        double s = getGeoPerPixel();
        double rad = Math.toRadians(bearing);
        double dx = x - anchorX;
        double up = anchorY - y;
        out.x = (float) ((dx * Math.cos(rad) + up * Math.sin(rad)) * s);
        out.y = (float) ((-dx * Math.sin(rad) + up * Math.cos(rad)) * s);
    }

    public void map2Win(float x, float y, IPoint out) {
        double s = getGeoPerPixel();
        double rad = Math.toRadians(bearing);
        double dx = (x * Math.cos(rad) - y * Math.sin(rad)) / s;
        double up = (x * Math.sin(rad) + y * Math.cos(rad)) / s;
        out.x = (int) Math.round(anchorX + dx);
        out.y = (int) Math.round(anchorY - up);
    }

    public LatLng fromScreen(int x, int y) {
        FPoint map = new FPoint();
        win2Map(x, y, map);
        IPoint geo = new IPoint();
        map2Geo(map.x, map.y, geo);
        DPoint lonLat = new DPoint();
        geo2LonLat(geo.x, geo.y, lonLat);
        return new LatLng(lonLat.y, lonLat.x);
    }

    public IPoint toScreen(LatLng latLng) {
        IPoint geo = new IPoint();
        lonlat2Geo(latLng.longitude, latLng.latitude, geo);
        FPoint map = new FPoint();
        geo2Map(geo.x, geo.y, map);
        IPoint win = new IPoint();
        map2Win(map.x, map.y, win);
        return win;
    }

    /** The box around the four corners of the view. */
    public VisibleRegion getVisibleRegion() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(fromScreen(0, 0));
        builder.include(fromScreen(width, 0));
        builder.include(fromScreen(0, height));
        builder.include(fromScreen(width, height));
        return new VisibleRegion(builder.build());
    }
}
