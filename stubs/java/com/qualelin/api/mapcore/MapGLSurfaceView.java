/*
 * Stand-in for the map's native GL renderer (the GL surface that draws the base map, tiles and
 * overlays). This plain View paints a flat background and simple shapes at the points the map's
 * projection gives: ground overlay images, polylines, navigation arrows, markers, the location dot,
 * the shown info window, the logo/compass bitmaps and the scale when enabled. Tile overlays draw
 * through GL (TileOverlayDelegateImp.draw) and are not painted here. Map state, projection and
 * gestures are the SDK's own (MapDelegateImp); this view only draws them and hands its size and
 * touches back.
 */
package com.qualelin.api.mapcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.api.maps.model.LatLng;
import com.qualelin.api.maps.model.Marker;
import com.qualelin.api.maps.model.MyLocationStyle;
import com.qualelin.api.maps.model.NavigateArrow;
import com.qualelin.api.maps.model.Polyline;
import com.qualelin.mapcore.IPoint;

public class MapGLSurfaceView extends View {
    private final MapDelegateImp map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapGLSurfaceView(Context context) {
        super(context);
        map = new MapDelegateImp(context, this);
    }

    public MapDelegateImp getMapDelegate() {
        return map;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        map.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // map type 3 and display mode 1 are night maps; the rest share one light ground
        boolean night = map.getMapType() == 3 || map.getDisplayMode() == 1;
        canvas.drawColor(night ? Color.rgb(40, 44, 52) : Color.rgb(238, 236, 228));
        for (OverlayManager.GroundOverlayImp overlay : map.getOverlayManager().getGroundOverlays()) {
            if (!overlay.isVisible() || overlay.getImage() == null || overlay.getImage().getBitmap() == null) {
                continue;
            }
            IPoint sw = map.getProjection().toScreen(overlay.getBounds().southwest);
            IPoint ne = map.getProjection().toScreen(overlay.getBounds().northeast);
            paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
            canvas.drawBitmap(overlay.getImage().getBitmap(), null,
                    new RectF(Math.min(sw.x, ne.x), Math.min(sw.y, ne.y), Math.max(sw.x, ne.x), Math.max(sw.y, ne.y)), paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : map.getPolylines()) {
            if (polyline.isVisible()) {
                paint.setColor(polyline.getOptions().getColor());
                paint.setStrokeWidth(polyline.getOptions().getWidth());
                canvas.drawPath(path(polyline.getPoints()), paint);
            }
        }
        for (NavigateArrow arrow : map.getNavigateArrows()) {
            paint.setColor(arrow.getOptions().getTopColor());
            paint.setStrokeWidth(arrow.getOptions().getWidth());
            canvas.drawPath(path(arrow.getOptions().getPoints()), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        drawMyLocation(canvas);
        for (Marker marker : map.getMarkers()) {
            int[] box = map.getMarkerBox(marker);
            if (!marker.isVisible() || box == null) {
                continue;
            }
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, box[0], box[1], paint);
            } else {
                paint.setColor(Color.rgb(220, 50, 50));
                canvas.drawOval(new RectF(box[0], box[1], box[2], box[3]), paint);
            }
        }
        int[] window = map.getInfoWindowBox();
        if (window != null) {
            canvas.save();
            canvas.translate(window[0], window[1]);
            map.getInfoWindowView().draw(canvas);
            canvas.restore();
        }
        for (int i = 0; i < 2; i++) {
            if (!controlEnabled(i)) {
                continue;
            }
            Bitmap[] bitmaps = map.getViewBitmap(i);
            Point at = map.getViewPosition(i);
            if (bitmaps != null && bitmaps.length > 0 && bitmaps[0] != null && !bitmaps[0].isRecycled()) {
                int x = at != null ? at.x : 10;
                int y = at != null ? at.y : (i == 0 ? getHeight() - bitmaps[0].getHeight() - 10 : 10);
                canvas.drawBitmap(bitmaps[0], x, y, paint);
            }
        }
        if (scaleEnabled()) {
            drawScale(canvas, night);
        }
    }

    private boolean scaleEnabled() {
        try {
            return map.getUiSettings().isScaleEnabled();
        } catch (android.os.RemoteException e) {
            return false;
        }
    }

    /**
     * The scale, where setViewPosition(2, ...) puts it (bottom left without one): a bar of a round
     * length (1, 2 or 5 times a power of ten metres) at most 100 px long at the map's metres per
     * pixel, with its length written above its middle.
     */
    private void drawScale(Canvas canvas, boolean night) {
        float metresPerPixel = map.getScalePerPixel();
        double most = 100 * metresPerPixel;
        double step = Math.pow(10, Math.floor(Math.log10(most)));
        double metres = most >= 5 * step ? 5 * step : most >= 2 * step ? 2 * step : step;
        float length = (float) (metres / metresPerPixel);
        Point at = map.getViewPosition(2);
        float x = at != null ? at.x : 10;
        float y = at != null ? at.y : getHeight() - 10;
        paint.setColor(night ? Color.WHITE : Color.rgb(60, 60, 60));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawLine(x, y, x + length, y, paint);
        canvas.drawLine(x, y - 4, x, y, paint);
        canvas.drawLine(x + length, y - 4, x + length, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(metres >= 1000 ? Math.round(metres / 1000) + "公里" : Math.round(metres) + "米", x + length / 2, y - 6, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Slot 0 is the logo, slot 1 the compass. */
    private boolean controlEnabled(int slot) {
        try {
            return slot == 0 ? map.getUiSettings().isLogoEnabled() : map.getUiSettings().isCompassEnabled();
        } catch (android.os.RemoteException e) {
            return false;
        }
    }

    private Path path(Iterable<LatLng> points) {
        Path path = new Path();
        boolean first = true;
        for (LatLng point : points) {
            IPoint p = map.getProjection().toScreen(point);
            if (first) {
                path.moveTo(p.x, p.y);
                first = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    private void drawMyLocation(Canvas canvas) {
        Location location = map.getMyLocation();
        if (location == null) {
            return;
        }
        MyLocationStyle style = map.getMyLocationStyle();
        IPoint p = map.getProjection().toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
        float radius = location.getAccuracy() / map.getScalePerPixel();
        paint.setColor(style.getRadiusFillColor());
        canvas.drawCircle(p.x, p.y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(style.getStrokeWidth());
        paint.setColor(style.getStrokeColor());
        canvas.drawCircle(p.x, p.y, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        Bitmap icon = style.getMyLocationIcon() != null ? style.getMyLocationIcon().getBitmap() : null;
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
        } else {
            paint.setColor(Color.rgb(30, 120, 230));
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }
}
