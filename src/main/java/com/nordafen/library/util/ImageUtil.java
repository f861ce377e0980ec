/*
 * Decodes raw image bytes into a Drawable.
 */
package com.nordafen.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片转换。
 */
public class ImageUtil {

    /**
     * @return 图片数据对应的 Drawable，数据为空或无法解码时为 null
     */
    public static Drawable byteToDrawable(byte[] data) {
        if (data == null || data.length == 0)
            return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray returns null for bytes it cannot decode. The single-argument
        // BitmapDrawable constructor takes no Resources, so no display density is applied.
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }
}
