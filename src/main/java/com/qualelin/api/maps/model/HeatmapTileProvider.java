/*
 * Draws heatmap tiles on demand. The Builder gathers points, wrapping plain ones as
 * WeightedLatLng, and the constructor loads them into a WeightedPointTree bounded by their
 * projected coordinates while recording the highest intensity. getTile looks up the points near a
 * tile, paints a red radial fade for each, and returns the tile as PNG bytes. Coordinates from
 * getPoint are treated as pixels at zoom 20, so a tile at zoom z covers 256 * 2^(20 - z) of those
 * units.
 */
package com.qualelin.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.qualelin.api.mapcore.util.Bounds2D;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 热力图瓦片：每个点画成一个半径为 radius 像素的渐变圆，透明度随权重增加。Points are found
 * through a WeightedPointTree over their geo coordinates.
 */
public class HeatmapTileProvider implements TileProvider {
    public static final int DEFAULT_RADIUS = 12;
    private static final int TILE_SIZE = 256;

    private final WeightedPointTree tree;
    private final int radius;
    private final double maxIntensity;

    private HeatmapTileProvider(Builder builder) {
        this.radius = builder.radius;
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        // Starts at 0; with no points, or with no intensity above 0, the maximum becomes 1, so the
        // alpha division never divides by zero.
        double max = 0;
        for (WeightedLatLng point : builder.data) {
            minX = Math.min(minX, point.getPoint().x);
            maxX = Math.max(maxX, point.getPoint().x);
            minY = Math.min(minY, point.getPoint().y);
            maxY = Math.max(maxY, point.getPoint().y);
            max = Math.max(max, point.intensity);
        }
        this.maxIntensity = max > 0 ? max : 1;
        // An empty data set gets a zero-sized tree with nothing added to it.
        this.tree = builder.data.isEmpty() ? new WeightedPointTree(new Bounds2D(0, 0, 0, 0))
                : new WeightedPointTree(new Bounds2D(minX, maxX, minY, maxY));
        for (WeightedLatLng point : builder.data) {
            tree.add(point);
        }
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Example: zoom 18 gives scale 4, so tile x = 3 starts at 3 * 256 * 4 = 3072 and spans
        // 1024 units. The 12 px radius widens the search by 48 units on each side, so circles from
        // nearby points outside the tile still get drawn into it.
        double scale = Math.pow(2, 20 - zoom);
        double left = x * TILE_SIZE * scale;
        double top = y * TILE_SIZE * scale;
        double pad = radius * scale;
        Collection<WeightedLatLng> points = tree.search(new Bounds2D(left - pad, left + TILE_SIZE * scale + pad,
                top - pad, top + TILE_SIZE * scale + pad));
        if (points.isEmpty()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (WeightedLatLng point : points) {
            // Subtracting the tile origin and dividing by scale turns a point into pixels within
            // this tile; for example x = 3172 with left 3072 and scale 4 lands at 25.
            float px = (float) ((point.getPoint().x - left) / scale);
            float py = (float) ((point.getPoint().y - top) / scale);
            // Opacity follows intensity relative to the strongest point: intensity 2 against a
            // maximum of 4 gives 127, capped at 255.
            int alpha = (int) Math.min(255, 255 * point.intensity / maxIntensity);
            paint.setShader(new RadialGradient(px, py, radius, Color.argb(alpha, 255, 0, 0),
                    Color.argb(0, 255, 0, 0), Shader.TileMode.CLAMP));
            canvas.drawCircle(px, py, radius, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The PNG bytes already hold the image, so the bitmap is freed before the Tile is built.
        bitmap.recycle();
        return new Tile(x, y, zoom, out.toByteArray());
    }

    @Override
    public int getTileWidth() {
        return TILE_SIZE;
    }

    @Override
    public int getTileHeight() {
        return TILE_SIZE;
    }

    public static class Builder {
        private final List<WeightedLatLng> data = new ArrayList<WeightedLatLng>();
        private int radius = DEFAULT_RADIUS;

        public Builder data(Collection<LatLng> points) {
            for (LatLng point : points) {
                data.add(new WeightedLatLng(point));
            }
            return this;
        }

        public Builder weightedData(Collection<WeightedLatLng> points) {
            data.addAll(points);
            return this;
        }

        /** Radius of each point in pixels. */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
