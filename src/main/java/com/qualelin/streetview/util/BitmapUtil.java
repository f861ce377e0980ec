package com.qualelin.streetview.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 街景图片处理: arrow textures and cube faces.
 */
public class BitmapUtil {

    /** Faces of a panorama strip: front, right, back, left, up, down. */
    public static final int FACE_COUNT = 6;

    private static final int OVERLAY_SIZE = 256;

    public static Bitmap copy(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Returns a copy of the bitmap with the label written across its lower part.
     */
    public static Bitmap drawLabel(Bitmap bitmap, String label) {
        Bitmap result = copy(bitmap);
        if (result == null || label == null || label.trim().length() == 0) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(result.getHeight() / 4f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        canvas.drawText(label, result.getWidth() / 2f, result.getHeight() * 0.9f, paint);
        return result;
    }

    /**
     * Scales an arrow to the square ARGB texture size the engine draws overlays at.
     */
    public static Bitmap prepareArrowBitmap(Bitmap bitmap) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, OVERLAY_SIZE, OVERLAY_SIZE, true);
        if (scaled.getConfig() != Bitmap.Config.ARGB_8888) {
            scaled = scaled.copy(Bitmap.Config.ARGB_8888, false);
        }
        return scaled;
    }

    /**
     * 将全景图切割为各个面: a panorama comes as one strip of six square faces side by side.
     */
    public static Bitmap[] splitFaces(Bitmap pano) {
        int size = pano.getWidth() / FACE_COUNT;
        Bitmap[] faces = new Bitmap[FACE_COUNT];
        for (int i = 0; i < FACE_COUNT; i++) {
            faces[i] = Bitmap.createBitmap(pano, i * size, 0, size, Math.min(size, pano.getHeight()));
        }
        return faces;
    }
}
