/*
 * Converts map bounds to BoundingBox and runs the containment and overlap tests used when grouping
 * markers. Items without marker options or a position are left out of every box and every test.
 */
package com.qualelin.api.mapcore.util;

import com.qualelin.api.maps.model.BoundingBox;
import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.LatLngBounds;
import com.qualelin.api.maps.model.QuadTreeNodeData;

import java.util.List;

/**
 * 聚合用的范围计算：x 为纬度，y 为经度，边界上的点算在范围内。
 */
public class GeometryUtils {

    public static BoundingBox toBoundingBox(LatLngBounds bounds) {
        // Southwest supplies the minimums and northeast the maximums.
        return new BoundingBox(bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude);
    }

    /** The box around the items that have marker options, or null when none has. */
    public static BoundingBox boundingBoxOf(List<QuadTreeNodeData> items) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (QuadTreeNodeData item : items) {
            if (item.getMarkerOptions() != null && item.getMarkerOptions().getPosition() != null) {
                builder.include(item.getMarkerOptions().getPosition());
            }
        }
        LatLngBounds bounds = builder.build();
        // A null result from build() is returned as null rather than converted.
        return bounds == null ? null : toBoundingBox(bounds);
    }

    public static boolean contains(BoundingBox box, QuadTreeNodeData item) {
        if (item.getMarkerOptions() == null || item.getMarkerOptions().getPosition() == null) {
            return false;
        }
        LatLng p = item.getMarkerOptions().getPosition();
        // Example: in a box of latitude 30..31 and longitude 120..121, the point (31, 120.5) lies
        // on the edge and counts as inside.
        return p.latitude >= box.minX && p.latitude <= box.maxX && p.longitude >= box.minY && p.longitude <= box.maxY;
    }

    public static boolean intersects(BoundingBox a, BoundingBox b) {
        // Boxes that share only an edge or a corner still count as intersecting.
        return a.minX <= b.maxX && a.maxX >= b.minX && a.minY <= b.maxY && a.maxY >= b.minY;
    }
}
