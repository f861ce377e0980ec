/*
 * Gives the path of the log folder inside the app's internal files directory and creates the
 * folder when it is absent.
 */
package com.qualelin.trace.util;

import android.content.Context;

import java.io.File;

public class LogPaths {

    /**
     * 日志目录：应用私有目录下的 trace_log，不存在时创建。
     */
    public static String getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "trace_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
