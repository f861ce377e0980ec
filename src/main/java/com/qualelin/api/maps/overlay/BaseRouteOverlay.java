/*
 * Base for route overlays drawn on a MapController. Subclasses set map, startPoint and endPoint,
 * then add start and end markers, station markers and polylines through the protected helpers,
 * which record what they add. The recorded markers and lines are what removeFromMap takes off and
 * what setNodeIconVisibility toggles. Colors, width and icons are protected hooks that subclasses
 * can override, and zoomToSpan moves the camera to the bounds returned by getLatLngBounds.
 */
package com.qualelin.api.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptor;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层的基类：起终点标记、节点标记和折线，以及移除和缩放到路线范围。The default icons are
 * plain colored dots: green start, red end, blue nodes.
 */
public abstract class BaseRouteOverlay {
    /**
     * Not set by the constructor, so a subclass must assign it before using the add helpers, which
     * call it directly; zoomToSpan skips when it is null.
     */
    protected MapController map;
    protected LatLng startPoint;
    protected LatLng endPoint;
    /**
     * Kept for subclasses; the base class itself only writes it.
     */
    protected boolean nodeIconVisible = true;
    protected Context context;
    protected final List<Marker> stationMarkers = new ArrayList<Marker>();
    protected final List<Polyline> allPolyLines = new ArrayList<Polyline>();
    private Marker startMarker;
    private Marker endMarker;

    public BaseRouteOverlay(Context context) {
        this.context = context;
    }

    /** 去掉路线上的所有标记和折线。 */
    public void removeFromMap() {
        // The null checks and resets let removeFromMap run before any markers exist, or more than
        // once.
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        // Clearing the lists after removal stops a second call from removing the same markers
        // again and drops the references to them.
        stationMarkers.clear();
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        allPolyLines.clear();
    }

    /** 移动镜头到路线的范围。 */
    public void zoomToSpan() {
        if (startPoint != null && map != null) {
            // 50 is the padding passed with the bounds. The startPoint check skips subclasses that
            // never set it.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
        }
    }

    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Example: start (30, 120) and end (31, 119) give southwest (30, 119) and northeast (31,
        // 120).
        builder.include(startPoint);
        builder.include(endPoint);
        return builder.build();
    }

    /** 设置节点标记是否显示。 */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        // Only markers already added change; stations added later follow the flag only if the
        // subclass reads nodeIconVisible.
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    protected void addStartAndEndMarker() {
        // Needs map, startPoint and endPoint set first. Calling it again replaces the stored
        // references, so removeFromMap reaches only the latest pair.
        startMarker = map.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor()).title("起点"));
        endMarker = map.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor()).title("终点"));
    }

    protected void addStationMarker(MarkerOptions options) {
        // A null options object is skipped, so subclasses can pass an optional marker without
        // checking it first.
        if (options != null) {
            stationMarkers.add(map.addMarker(options));
        }
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options != null) {
            allPolyLines.add(map.addPolyline(options));
        }
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return dot(Color.rgb(40, 170, 70));
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return dot(Color.rgb(220, 50, 50));
    }

    protected BitmapDescriptor getBusBitmapDescriptor() {
        // Bus, walk and drive nodes share the same blue dot by default; override these methods to
        // tell them apart.
        return dot(Color.rgb(30, 120, 230));
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return dot(Color.rgb(30, 120, 230));
    }

    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return dot(Color.rgb(30, 120, 230));
    }

    /**
     * Width 18 is used by subclasses, for example in BusLineOverlay's getBuslineWidth.
     */
    protected int getRouteWidth() {
        return 18;
    }

    protected int getWalkColor() {
        return Color.rgb(6, 164, 255);
    }

    protected int getBusColor() {
        return Color.rgb(0, 120, 255);
    }

    protected int getDriveColor() {
        return Color.rgb(0, 160, 90);
    }

    /** A solid circle with a white rim, 24 px across. */
    private static BitmapDescriptor dot(int color) {
        // Each call builds a new 24 by 24 bitmap, so every marker gets its own descriptor.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The white disc of radius 12 fills the bitmap, and the colored disc of radius 9 drawn on
        // top leaves a 3 pixel white rim.
        canvas.drawCircle(12, 12, 12, paint);
        paint.setColor(color);
        canvas.drawCircle(12, 12, 9, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
