/*
 * Draws one navigation path onto a map and keeps handles to everything it adds, so each piece can
 * be taken off again. Each draw rebuilds the route from the path's step coordinates. The route is
 * either one polyline or is cut into pieces by the traffic-status lengths, and it is redrawn when
 * statuses or the traffic flag change after a first draw. Start, end and way-point markers,
 * milestone markers and a single turn arrow are kept in their own lists or field. Each draw call
 * removes its previous objects before adding new ones. After destroy the map controller is null,
 * so addToMap and zoomToSpan return without drawing.
 */
package com.qualelin.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixravik.map.R;
import com.qualelin.api.maps.CameraUpdateFactory;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.model.BitmapDescriptorFactory;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MarkerOptions;
import com.qualelin.api.maps.model.NavigateArrow;
import com.qualelin.api.maps.model.NavigateArrowOptions;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.api.maps.model.PolylineOptions;
import com.qualelin.api.navi.model.NaviLatLng;
import com.qualelin.api.navi.model.QualelinNaviPath;
import com.qualelin.api.navi.model.QualelinNaviStep;
import com.qualelin.api.navi.model.QualelinTrafficStatus;
import com.qualelin.tbt.device.Digest;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航路线在地图上的覆盖物：路线（可按路况着色）、起点、终点、途经点、里程碑和转向箭头
 */
public class RouteOverLay {

    /** 转向箭头在转向点前后的长度（米） */
    private static final double ARROW_LENGTH = 50;
    /**
     * Width shared by every route polyline and the turn arrow.
     */
    private static final float LINE_WIDTH = 18f;

    private MapController mapController;
    private QualelinNaviPath naviPath;
    private Context context;
    /**
     * Polylines now on the map: one when the route is uncoloured, otherwise one per traffic status
     * that produced at least two points.
     */
    private List<Polyline> lines = new ArrayList<Polyline>();
    /**
     * Start, end and way-point markers from the last addToMap(true).
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private List<Marker> milestones = new ArrayList<Marker>();
    private NavigateArrow arrow;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Bitmap wayBitmap;
    private boolean trafficLine = true;
    /**
     * Traffic segments in route order; drawLines consumes their lengths along the route, one after
     * another.
     */
    private List<QualelinTrafficStatus> trafficStatuses;
    private float trafficLightZoom;
    private boolean emulateGpsLocationVisible;

    public RouteOverLay(MapController mapController, QualelinNaviPath naviPath, Context context) {
        this.mapController = mapController;
        this.naviPath = naviPath;
        this.context = context;
    }

    /**
     * Only swaps the path and drops the old path's traffic data; nothing on the map changes until
     * addToMap is called again.
     */
    public void setMapNaviPath(QualelinNaviPath naviPath) {
        this.naviPath = naviPath;
        this.trafficStatuses = null;
    }

    private static LatLng latLng(NaviLatLng p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    /**
     * Joins the coordinates of all steps into one list and skips a point equal to the one just
     * added, so a point shared by the end of one step and the start of the next appears once. A
     * new list is built on each call, which lets drawLines overwrite entries in it.
     */
    private List<LatLng> routePoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        for (QualelinNaviStep step : naviPath.getSteps()) {
            for (NaviLatLng p : step.getCoords()) {
                LatLng point = latLng(p);
                if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    /**
     * 画出路线；withMarkers 为 true 时同时画起点、终点和途经点
     */
    public void addToMap(boolean withMarkers) {
        // Nothing is drawn without a path, or after destroy has cleared the controller.
        if (naviPath == null || mapController == null) {
            return;
        }
        // Lines are redrawn even when withMarkers is false; existing markers then stay as they
        // were.
        drawLines();
        if (withMarkers) {
            for (Marker old : markers) {
                old.remove();
            }
            markers.clear();
            // A bitmap set through the setters wins; otherwise the bundled drawable is used. A new
            // bitmap shows only on the next draw with markers.
            markers.add(marker(naviPath.getStartPoint(), startBitmap, R.drawable.navi_route_start));
            markers.add(marker(naviPath.getEndPoint(), endBitmap, R.drawable.navi_route_end));
            for (NaviLatLng way : naviPath.getWayPoint()) {
                markers.add(marker(way, wayBitmap, R.drawable.navi_way_point));
            }
        }
    }

    private Marker marker(NaviLatLng position, Bitmap bitmap, int defaultIcon) {
        // Anchor (0.5, 1) puts the bottom centre of the icon on the point.
        MarkerOptions options = new MarkerOptions().position(latLng(position)).anchor(0.5f, 1f);
        options.icon(bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap)
                : BitmapDescriptorFactory.fromResource(defaultIcon));
        return mapController.addMarker(options);
    }

    /**
     * 不按路况着色时整条路线一种颜色；按路况着色时按各段长度切分路线
     */
    private void drawLines() {
        for (Polyline line : lines) {
            line.remove();
        }
        lines.clear();
        List<LatLng> points = routePoints();
        // Uses a single colour when traffic colouring is off or there is no traffic data;
        // statusColor(-1) falls to the unknown-status colour.
        if (!trafficLine || trafficStatuses == null || trafficStatuses.isEmpty()) {
            lines.add(mapController.addPolyline(new PolylineOptions().addAll(points).width(LINE_WIDTH)
                    .color(statusColor(-1))));
            return;
        }
        // index is the route point the next piece starts from; points.get(index) may already have
        // been replaced by the cut point left by the previous status.
        int index = 0;
        double offset = 0;
        for (QualelinTrafficStatus status : trafficStatuses) {
            List<LatLng> part = new ArrayList<LatLng>();
            part.add(points.get(index));
            double remaining = status.getLength();
            // Walks segments until this status's length is used up or the route ends; a status
            // longer than the rest of the route stops at the last point.
            while (index < points.size() - 1 && remaining > 0) {
                LatLng a = points.get(index);
                LatLng b = points.get(index + 1);
                double segment = distance(a, b) - offset;
                // The whole segment fits: take its end point and move on to the next segment.
                if (segment <= remaining) {
                    remaining -= segment;
                    offset = 0;
                    index++;
                    part.add(b);
                } else {
                    // The segment is longer than what is left, so it is cut. Example: a segment of
                    // 100 with 30 remaining gives f = 0.3, a point 30% of the way from a to b,
                    // interpolated linearly in latitude and longitude.
                    offset += remaining;
                    double f = offset / distance(a, b);
                    part.add(new LatLng(a.latitude + (b.latitude - a.latitude) * f,
                            a.longitude + (b.longitude - a.longitude) * f));
                    // The cut point replaces a at points[index], so the next status starts exactly
                    // where this one ended and sees only the remaining 70 of that segment.
                    points.set(index, part.get(part.size() - 1));
                    offset = 0;
                    remaining = 0;
                }
            }
            // A status of zero length, or one starting at the route's last point, yields a single
            // point and no polyline.
            if (part.size() > 1) {
                lines.add(mapController.addPolyline(new PolylineOptions().addAll(part).width(LINE_WIDTH)
                        .color(statusColor(status.getStatus()))));
            }
        }
    }

    private static double distance(LatLng a, LatLng b) {
        // Passes longitude before latitude; the result is compared with ARROW_LENGTH and with the
        // traffic status lengths.
        return Digest.calculateDistance(a.longitude, a.latitude, b.longitude, b.latitude);
    }

    /**
     * 路况颜色：1 畅通、2 缓行、3 拥堵、4 严重拥堵，其他为未知
     */
    private static int statusColor(int status) {
        // The -1 that drawLines passes for an uncoloured route lands in the default branch.
        switch (status) {
            case 1:
                return Color.argb(255, 0, 220, 98);
            case 2:
                return Color.argb(255, 255, 255, 0);
            case 3:
                return Color.argb(255, 228, 26, 26);
            case 4:
                return Color.argb(255, 160, 8, 8);
            default:
                return Color.argb(255, 26, 166, 239);
        }
    }

    /**
     * Stores the statuses and redraws only if the route is already on the map; otherwise they are
     * used by the next addToMap.
     */
    public void colorWayUpdate(List<QualelinTrafficStatus> statuses) {
        this.trafficStatuses = statuses;
        if (naviPath != null && !lines.isEmpty()) {
            drawLines();
        }
    }

    /**
     * Redraws under the same condition as colorWayUpdate.
     */
    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
        if (naviPath != null && !lines.isEmpty()) {
            drawLines();
        }
    }

    /**
     * Clears lines, markers, milestones and the arrow but keeps the path, controller and traffic
     * data, so addToMap can draw everything again.
     */
    public void removeFromMap() {
        for (Polyline line : lines) {
            line.remove();
        }
        lines.clear();
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Marker marker : milestones) {
            marker.remove();
        }
        milestones.clear();
        if (arrow != null) {
            arrow.remove();
            arrow = null;
        }
    }

    public void destroy() {
        removeFromMap();
        naviPath = null;
        mapController = null;
    }

    /**
     * 移动地图使整条路线可见
     */
    public void zoomToSpan() {
        if (naviPath == null || mapController == null) {
            return;
        }
        // The bounds cover every route point; 100 is the padding passed to newLatLngBounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : routePoints()) {
            builder.include(point);
        }
        mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * 第 step 段终点处转向的箭头：转向点前后各 ARROW_LENGTH 米。最后一段没有箭头，返回空表。
     */
    public List<LatLng> getArrowPoints(int step) {
        List<LatLng> points = new ArrayList<LatLng>();
        // Valid steps run from 0 to stepsCount - 2, because the arrow needs the following step.
        // Example: with 3 steps, step 1 uses steps 1 and 2, and step 2 returns an empty list.
        if (naviPath == null || step < 0 || step >= naviPath.getStepsCount() - 1) {
            return points;
        }
        List<NaviLatLng> in = naviPath.getSteps().get(step).getCoords();
        List<NaviLatLng> out = naviPath.getSteps().get(step + 1).getCoords();
        LatLng turn = latLng(in.get(in.size() - 1));
        // Tail: runs from the turn back towards the previous point of the incoming step; with a
        // one-point step this is the turn itself.
        points.add(along(turn, latLng(in.get(in.size() - 2 < 0 ? 0 : in.size() - 2))));
        points.add(turn);
        // Head: points towards the second point of the outgoing step, or towards its only point
        // when it has one.
        points.add(along(turn, latLng(out.size() > 1 ? out.get(1) : out.get(0))));
        return points;
    }

    /** The point ARROW_LENGTH metres from a towards b, or b when it is closer. */
    private static LatLng along(LatLng a, LatLng b) {
        // Example: with b 200 away, f = 50 / 200 = 0.25, the point a quarter of the way to b.
        double d = distance(a, b);
        if (d <= ARROW_LENGTH) {
            return b;
        }
        double f = ARROW_LENGTH / d;
        return new LatLng(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
    }

    public void drawArrow(List<LatLng> points) {
        // Only one arrow is kept; the previous one is removed before the new one is added.
        if (arrow != null) {
            arrow.remove();
        }
        arrow = mapController.addNavigateArrow(new NavigateArrowOptions().addAll(points).width(LINE_WIDTH));
    }

    /**
     * 在每段路的终点放里程碑标记
     */
    public void addMilestone(List<NaviLatLng> coords) {
        // Old milestones are removed even when coords is null, so passing null clears them.
        for (Marker marker : milestones) {
            marker.remove();
        }
        milestones.clear();
        if (coords == null || mapController == null) {
            return;
        }
        for (NaviLatLng coord : coords) {
            milestones.add(mapController.addMarker(new MarkerOptions().position(latLng(coord))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.navi_milestone)).anchor(0.5f, 0.5f)));
        }
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        this.startBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        this.endBitmap = bitmap;
    }

    public void setWayPointBitmap(Bitmap bitmap) {
        this.wayBitmap = bitmap;
    }

    /**
     * 红绿灯只在不小于该级别时显示；路线上没有红绿灯数据时只记下级别
     */
    public void setShowTrafficLigth(float zoom) {
        this.trafficLightZoom = zoom;
    }

    public void setEmulateGPSLocationVisible() {
        this.emulateGpsLocationVisible = true;
    }
}
