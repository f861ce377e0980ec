/*
 * Static helpers with no shared state: MD5 hex, PNG encoding and decoding of bitmaps, and bitmap
 * loading from assets. It also covers the great-circle bearing and its compass label, reading GL
 * frame pixels into an upright bitmap, and dp and px conversion from the display density.
 * TileNotifyTask uses encodeBitmap to turn tile bitmaps into bytes.
 */
package com.qualelin.streetview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.microedition.khronos.opengles.GL10;

/**
 * 街景通用工具: hashing, bitmap coding, asset loading, bearings and unit conversion.
 */
public class CommonUtil {

    /**
     * Eight points at 45-degree steps clockwise from north; bearingToLabel indexes this array, so
     * the order must stay clockwise.
     */
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    /**
     * Unlike HashUtil.hash, this lets NoSuchAlgorithmException reach the caller instead of
     * returning null; each byte is masked so it prints as two hex digits.
     */
    public static String md5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static Bitmap decodeBitmap(byte[] data) {
        // Null or empty data yields null without calling the decoder; BitmapFactory itself returns
        // null for bytes it cannot decode.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static byte[] encodeBitmap(Bitmap bitmap) {
        // A recycled bitmap has no pixels to compress, so it yields null like a missing one.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the bytes decode back to the
        // same pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 从assets读取图片, null when the file cannot be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // decodeStream returns null when the asset is not a decodable image, so callers get
            // null both for this and for a read failure.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally whether decoding succeeded, failed or threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bearing in degrees (0..360, clockwise from north) from the first point to the second.
     */
    public static double getBearing(double lon1, double lat1, double lon2, double lat2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        // Longitude difference in radians; the two latitudes are converted separately above.
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps this to 0 to
        // 360. For example, due west (-90) becomes 270, and a point due east of (0,0) at (1,0)
        // gives 90.
        double bearing = Math.toDegrees(Math.atan2(y, x));
        return (bearing + 360) % 360;
    }

    /**
     * 方向文字: the compass point nearest to a bearing, e.g. 100 gives 东.
     */
    public static String bearingToLabel(double bearing) {
        // Brings any bearing, negative or above 360, into 0 to 360, e.g. -10 becomes 350.
        double b = ((bearing % 360) + 360) % 360;
        // Rounds to the nearest 45-degree step: 350 gives 7.78, which rounds to 8, and % 8 wraps
        // it to 0, which is 北.
        return DIRECTIONS[(int) Math.round(b / 45) % 8];
    }

    /**
     * Reads the given rectangle of the current GL frame into a bitmap (GL rows run bottom-up).
     */
    public static Bitmap captureBitmap(GL10 gl, int x, int y, int w, int h, String name) {
        // A missing GL context or an empty rectangle yields null instead of a zero-sized bitmap.
        if (gl == null || w <= 0 || h <= 0) {
            return null;
        }
        int[] pixels = new int[w * h];
        IntBuffer buffer = IntBuffer.wrap(pixels);
        buffer.position(0);
        // Fills pixels with RGBA bytes read from GL; x and y give the rectangle's lower-left
        // corner in GL window coordinates.
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = pixels[row * w + col];
                // The loop reads red from the low byte and blue from bits 16 to 23, swapping them
                // into ARGB order; alpha and green keep their places.
                int r = p & 0xff;
                int g = (p >> 8) & 0xff;
                int b = (p >> 16) & 0xff;
                // Row 0 of the GL data is the bottom row, so it goes to row h-1 of the bitmap,
                // which turns the image upright.
                argb[(h - row - 1) * w + col] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    public static float dip2px(Context context, float dp) {
        // Multiplies by the display density, e.g. 10 dp at density 1.5 gives 15.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5, then 5.
        return (int) (dip2px(context, (float) dp) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dip2px(context, dp) + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        // Same result and rounding as dip2px(Context, int).
        return dip2px(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        // Divides by the density and rounds the same way, e.g. 5 px at density 1.5 gives 3.33,
        // then 3.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
