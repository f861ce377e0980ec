/*
 * Callback that receives a captured screen image as an Android Bitmap.
 */
package com.qualelin.streetview.listener;

import android.graphics.Bitmap;

public interface ScreenshotListener {
    public abstract void screenshot(Bitmap screenBitmap);
}
