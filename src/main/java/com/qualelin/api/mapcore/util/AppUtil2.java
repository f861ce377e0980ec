package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图用的工具方法：缓冲区、位图和纹理，离线数据目录与网络状态。
 */
public class AppUtil2 {

    /** The smallest power of two not below n (1 for n below 2). */
    public static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /** Refills the buffer when it has room for the values, else makes a new one. */
    public static FloatBuffer toFloatBuffer(float[] values, FloatBuffer buffer) {
        if (buffer == null || buffer.capacity() < values.length) {
            return toFloatBuffer(values);
        }
        buffer.clear();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /** Uploads the bitmap as a GL texture and returns its id. */
    public static int loadTexture(GL10 gl, Bitmap bitmap) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    /** Puts the bitmap at the top left of a transparent bitmap of the given size. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, 0, 0, null);
        return out;
    }

    /** The bitmap scaled by the factor; null stays null. */
    public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * 离线地图数据目录（以“/”结尾），城市列表 offlineMap.data 与各城市的数据都在这里；目录建不起来时返回""。
     */
    public static String getOfflinePath(Context context) {
        File dir = new File(context.getFilesDir(), "offlinemap");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
