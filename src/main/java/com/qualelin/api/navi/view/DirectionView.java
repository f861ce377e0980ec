/*
 * Draws a compass: a white disc with a two-color needle, red toward north and gray toward south,
 * turned by the angle from setRotate. Each setRotate call invalidates the view so that it draws
 * again.
 */
package com.qualelin.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指南针：圆盘上的指北针，随地图方向旋转
 */
public class DirectionView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();
    private float rotate;

    public DirectionView(Context context) {
        super(context);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 指北针相对屏幕上方的角度（度，顺时针）
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side; for example, a 100 x 80 view gives center (50, 40)
        // and r 40.
        float r = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        // save and restore limit the rotation to the needle, so the disc and any later drawing are
        // not turned.
        canvas.save();
        canvas.rotate(rotate, cx, cy);
        needle.reset();
        // Red half: the tip is 0.8 r above the center and the base is 0.5 r wide through the
        // center; with r 40, the tip is at y 8.
        needle.moveTo(cx, cy - r * 0.8f);
        needle.lineTo(cx - r * 0.25f, cy);
        needle.lineTo(cx + r * 0.25f, cy);
        needle.close();
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        // The same shape mirrored below the center, in gray.
        needle.reset();
        needle.moveTo(cx, cy + r * 0.8f);
        needle.lineTo(cx - r * 0.25f, cy);
        needle.lineTo(cx + r * 0.25f, cy);
        needle.close();
        paint.setColor(Color.GRAY);
        canvas.drawPath(needle, paint);
        canvas.restore();
    }

    /**
     * Only clears the path; onDraw rebuilds it, so the view can still draw afterwards.
     */
    public void recycleResource() {
        needle.reset();
    }
}
