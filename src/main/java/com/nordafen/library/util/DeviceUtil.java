/*
 * Converts between dp and pixels using the display density, and reads screen and status bar sizes
 * from resources.
 */
package com.nordafen.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算。
 */
public class DeviceUtil {

    public static int dipToPixel(Context context, int dip) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, giving 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        return dipToPixel(context, dip);
    }

    public static int px2dip(Context context, float px) {
        // The inverse of dipToPixel with the same rounding: 28 px at density 2.75 is about 10.18,
        // giving 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so width and height swap when the screen rotates.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // system does not define it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
