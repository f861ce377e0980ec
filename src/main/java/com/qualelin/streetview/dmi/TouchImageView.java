/*
 * An image view drawn through its own matrix. Pinch gestures go to zoomBy, and one-finger drags
 * move the matrix while the view is zoomed. Both paths end in keepInside, which centres the mapped
 * image bounds or pins them to the view edges. currentZoom mirrors the scale held in the matrix,
 * so zoom changes go through zoomBy to keep the two in step. canScrollHorizontallySupper reports
 * whether the zoomed image still has room to move sideways.
 */
package com.qualelin.streetview.dmi;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片: an image that is pinched between zoom 1 and 3 and dragged while zoomed. The image is
 * drawn through matrix; the zoom listener hears every change of zoom.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    /**
     * Shared with subclasses. A scale applied to it directly is not reflected in currentZoom.
     */
    protected Matrix matrix = new Matrix();
    private float currentZoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private OnZoomClickListener zoomClickListener;
    /**
     * The last pointer position, used to turn each ACTION_MOVE into a delta.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes the view draw the drawable through the image matrix instead
        // of fitting it on its own.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    void setOnZoomClick(OnZoomClickListener listener) {
        this.zoomClickListener = listener;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public void setZoom(float zoom) {
        // Turns an absolute zoom into a factor around the view centre. For example, at zoom 2,
        // setZoom(3) scales by 1.5.
        zoomBy(zoom / currentZoom, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The target is clamped first, then the factor actually applied is worked out again. At
        // zoom 2.5, a pinch of 1.6 asks for 4, is clamped to 3, and applies 3/2.5 = 1.2.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * factor));
        factor = zoom / currentZoom;
        currentZoom = zoom;
        // postScale keeps the focus point fixed on screen while the image grows or shrinks around
        // it.
        matrix.postScale(factor, factor, focusX, focusY);
        keepInside();
        // The listener is called every time, even when clamping left the zoom unchanged.
        if (zoomClickListener != null) {
            zoomClickListener.onZoomClick(currentZoom);
        }
    }

    private RectF imageBounds() {
        Drawable d = getDrawable();
        // Without a drawable, the view's own size is mapped, so the bounds still follow the
        // matrix.
        RectF r = d == null ? new RectF(0, 0, getWidth(), getHeight())
                : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    /** Keeps the image covering the view: no gap at any edge it is larger than. */
    private void keepInside() {
        RectF r = imageBounds();
        float dx = 0, dy = 0;
        // An image no wider than the view is centred. A wider one is shifted so that no gap shows
        // at its left or right edge. Heights are handled the same way below.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        invalidate();
    }

    /**
     * Whether the zoomed image can still move horizontally: a negative direction towards its left
     * edge, a positive one towards its right edge.
     */
    public boolean canScrollHorizontallySupper(int direction) {
        if (currentZoom <= MIN_ZOOM) {
            return false;
        }
        RectF r = imageBounds();
        // The one-pixel margin absorbs float rounding, so an edge that is fully panned into place
        // does not count as scrollable.
        return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked while the switch below
        // handles drags.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is skipped during a pinch and at zoom 1. The last position is still
                // updated, so the next drag starts without a jump.
                if (!scaleDetector.isInProgress() && currentZoom > MIN_ZOOM) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last position moves to the other of the first two
                // pointers, so the next move does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving at this view.
        return true;
    }
}
