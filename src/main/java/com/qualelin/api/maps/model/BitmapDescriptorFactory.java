package com.qualelin.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.qualelin.api.mapcore.MapFragmentDelegate;

/**
 * 创建 BitmapDescriptor。Resources are read through the context the map was given
 * (MapsInitializer.initialize or the first map view).
 */
public final class BitmapDescriptorFactory {

    /** Wraps a copy, so the caller may recycle its bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * Decodes an image resource; a drawable that is not an image (e.g. an XML shape) is drawn at
     * its intrinsic size. Returns null when the resource cannot be read.
     */
    public static BitmapDescriptor fromResource(int resId) {
        Context context = MapFragmentDelegate.applicationContext;
        if (context == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                Drawable drawable = context.getResources().getDrawable(resId);
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 32;
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 32;
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
            }
            return new BitmapDescriptor(bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
