/*
 * Holds a junction enlargement image as raw bytes with its format and size, and decodes it into a
 * Bitmap when asked.
 */
package com.qualelin.api.navi.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 路口放大图
 */
public class QualelinNaviCross {

    private int picFormat;
    private int width;
    private int height;
    private byte[] picData;
    private byte[] visualData;

    public QualelinNaviCross(int picFormat, int width, int height, byte[] picData) {
        // With no visual data given, that second array stays null.
        this(picFormat, width, height, picData, null);
    }

    public QualelinNaviCross(int picFormat, int width, int height, byte[] picData, byte[] visualData) {
        this.picFormat = picFormat;
        this.width = width;
        this.height = height;
        this.picData = picData;
        this.visualData = visualData;
    }

    /**
     * 解码放大图数据，数据无法解码时返回 null
     */
    public Bitmap getBitmap() {
        // Only picData is decoded; format, width and height are not passed to the decoder, and
        // each call decodes again.
        if (picData == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(picData, 0, picData.length);
    }
}
