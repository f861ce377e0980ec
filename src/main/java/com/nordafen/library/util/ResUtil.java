/*
 * Finds drawable resource ids by name and reads asset files as text through IOUtil.
 */
package com.nordafen.library.util;

import android.content.Context;

import com.nordafen.plugin.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 资源查找。
 */
public class ResUtil {

    /**
     * @return 名为 name 的图片资源 id，没有时为 0
     */
    public static int getResourceByReflect(Context context, String name) {
        // The name lookup returns 0 when the app's package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * @return assets 中文件的 UTF-8 文本，读不到时为 null
     */
    public static String readStringFromAsets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return IOUtil.readStr(in);
        } catch (IOException e) {
            // A missing or unreadable asset throws IOException here and produces null.
            return null;
        } finally {
            // Runs on both the success and failure paths; in is still null here if open failed.
            IOUtil.closeQuietly(in);
        }
    }
}
