/*
 * Draws one bus line: addToMap adds the line through the base helpers, either colored or textured,
 * and then a marker for each station. The camera bounds come from all of the line's direction
 * coordinates rather than from start and end points, since this class never sets those.
 */
package com.qualelin.api.maps.overlay;

import android.content.Context;

import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.services.busline.BusLineItem;
import com.qualelin.api.services.busline.BusStationItem;
import com.qualelin.api.services.core.LatLonPoint;

import java.util.List;

/**
 * 公交线路图层：线路的折线和各站点的标记，首站用起点图标、末站用终点图标。
 */
public class BusLineOverlay extends BaseRouteOverlay {
    /**
     * Read on every addToMap and getLatLngBounds call, so both see the item's current coordinates.
     */
    private final BusLineItem busLine;

    public BusLineOverlay(Context context, MapController map, BusLineItem busLine) {
        super(context);
        this.map = map;
        // startPoint and endPoint stay null, which is why zoomToSpan is overridden below.
        this.busLine = busLine;
    }

    /** 添加公交线路到地图。 */
    public void addToMap() {
        PolylineOptions line = new PolylineOptions().addAll(PointConverter.toLatLngList(busLine.getDirectionsCoordinates()))
                .color(getBusColor()).width(getBuslineWidth());
        // The texture is used only when isUserTexture is true and getRoadBitmapDescriptor returns
        // non-null. By default both hooks decline, so the line keeps the bus color.
        BitmapDescriptor road = isUserTexture() ? getRoadBitmapDescriptor() : null;
        if (road != null) {
            line.setCustomTexture(road);
        }
        addPolyLine(line);
        List<BusStationItem> stations = busLine.getBusStations();
        // With no stations, only the line is drawn.
        if (stations == null || stations.isEmpty()) {
            return;
        }
        for (int i = 0; i < stations.size(); i++) {
            BusStationItem station = stations.get(i);
            BitmapDescriptor icon;
            // Example with three stations: index 0 gets the start icon, index 2 the end icon and
            // index 1 the bus icon. With a single station, index 0 is both first and last, and the
            // first test wins, so it gets the start icon.
            if (i == 0) {
                icon = getStartBitmapDescriptor();
            } else if (i == stations.size() - 1) {
                icon = getEndBitmapDescriptor();
            } else {
                icon = getBusBitmapDescriptor();
            }
            // Anchor (0.5, 0.5) centers the round dot on the station, instead of the MarkerOptions
            // default of (0.5, 1.0).
            addStationMarker(new MarkerOptions().position(PointConverter.toLatLng(station.getLatLonPoint()))
                    .title(station.getBusStationName()).anchor(0.5f, 0.5f).icon(icon));
        }
    }

    @Override
    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLonPoint point : busLine.getDirectionsCoordinates()) {
            builder.include(PointConverter.toLatLng(point));
        }
        // Returns null when there are no coordinates, since the Builder then never received a
        // point.
        return builder.build();
    }

    /** 移动镜头到线路的范围。 */
    @Override
    public void zoomToSpan() {
        LatLngBounds bounds = getLatLngBounds();
        // The null check keeps a line with no coordinates from moving the camera; the padding is
        // 50, as in the base class.
        if (bounds != null && map != null) {
            map.moveCamera(com.qualelin.api.maps.CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    protected float getBuslineWidth() {
        // 18 by default, widened from int to float.
        return getRouteWidth();
    }

    /** A texture for the line; without one the line takes the bus color. */
    protected BitmapDescriptor getRoadBitmapDescriptor() {
        return null;
    }

    /** Whether the line is drawn with getRoadBitmapDescriptor(). */
    protected boolean isUserTexture() {
        return false;
    }
}
