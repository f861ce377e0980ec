/*
 * Appends UTF-8 text lines to a named file in the log folder and creates the file on the first
 * write.
 */
package com.qualelin.trace.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFileWriter {

    /**
     * 在日志目录下的 fileName 末尾追加一行。写入失败只记日志。
     */
    public static void append(Context context, String line, String fileName) {
        File file = new File(LogPaths.getLogDir(context), fileName);
        // Append mode keeps the earlier lines, and try-with-resources closes the stream even when
        // the write fails.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            TraceLog.error("write log failed: " + e.getMessage());
        }
    }
}
