package com.qualelin.mapcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;

/**
 * 文字图片：每个字符画成 32x32 的 8 位透明度图。
 */
public class CharBitmapLoader {
    public static final int SIZE = 32;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CharBitmapLoader() {
        paint.setColor(Color.BLACK);
        paint.setTextSize(SIZE - 4);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Alpha bytes of the character, row by row; null for a code that is no character. */
    public byte[] getCharBitmap(int code) {
        if (!Character.isValidCodePoint(code)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(new String(Character.toChars(code)), SIZE / 2f, SIZE - 6, paint);
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        bitmap.recycle();
        return buffer.array();
    }

    /** The bitmaps of all codes one after another; a code that is no character stays blank. */
    public byte[] getCharsBitmap(int[] codes) {
        byte[] all = new byte[codes.length * SIZE * SIZE];
        for (int i = 0; i < codes.length; i++) {
            byte[] one = getCharBitmap(codes[i]);
            if (one != null) {
                System.arraycopy(one, 0, all, i * SIZE * SIZE, Math.min(one.length, SIZE * SIZE));
            }
        }
        return all;
    }
}
