package com.qualelin.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.LruCache;

import com.qualelin.api.mapcore.MapView2;

import java.util.List;

/**
 * 地图上的一个聚合点：一个网格中的一组点。A single item shows with its own marker options; a
 * group shows as a circle with its count, whose icon is shared through the cache by count.
 */
public class ClusterMarker {
    /** update() adds the marker to the map. */
    public static final int OPERATION_ADD = 1;
    /** update() removes the marker from the map. */
    public static final int OPERATION_REMOVE = 3;

    public int gridX;
    public int gridY;
    public List<QuadTreeNodeData> items;
    public LatLng position;
    public int operation;
    public Marker marker;

    private final MapView2 map;
    private final LruCache<Integer, BitmapDescriptor> iconCache;

    public ClusterMarker(MapView2 map, LruCache<Integer, BitmapDescriptor> iconCache) {
        this.map = map;
        this.iconCache = iconCache;
    }

    /** Cell, count and position, so each shown point has its own key. */
    public String getKey() {
        return gridX + "_" + gridY + "_" + items.size() + "_" + position.latitude + "_" + position.longitude;
    }

    public void update() {
        if (operation == OPERATION_ADD) {
            MarkerOptions options;
            if (items.size() == 1) {
                options = items.get(0).getMarkerOptions();
            } else {
                options = new MarkerOptions().icon(clusterIcon(items.size())).anchor(0.5f, 0.5f);
            }
            options.position(position);
            marker = map.addMarker(options);
        } else if (operation == OPERATION_REMOVE && marker != null) {
            marker.remove();
        }
    }

    private BitmapDescriptor clusterIcon(int count) {
        BitmapDescriptor icon = iconCache.get(count);
        if (icon == null || icon.getBitmap() == null || icon.getBitmap().isRecycled()) {
            int size = 48;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(30, 120, 230));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(20);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(count), size / 2f, size / 2f + 7, paint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            iconCache.put(count, icon);
        }
        return icon;
    }
}
