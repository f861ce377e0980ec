/*
 * Finishes a download by renaming a temporary file over the final one. Also appends UTF-8 text
 * lines to a file, creating its directory first.
 */
package com.nordafen.library.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件操作。
 */
public class FileUtil {

    /**
     * 下载完成后，把临时文件改名为最终文件（已有的最终文件被替换）。
     */
    public static boolean dealTheFileByCompelete(String tmpPath, String finalPath) {
        File tmp = new File(tmpPath);
        File dest = new File(finalPath);
        if (!tmp.exists())
            return false;
        // The old file is removed before renaming. The delete result is ignored, so any failure
        // shows only through renameTo's return value.
        if (dest.exists())
            dest.delete();
        // File.renameTo fails across file systems, so both paths need to be on the same volume.
        return tmp.renameTo(dest);
    }

    /**
     * 在目录 dir 下的文件 name 末尾追加一行。
     */
    public static void wirteAppend(String text, String dir, String name) {
        File folder = new File(dir);
        // mkdirs also creates missing parents. Its result is not checked, so a failure shows up as
        // an IOException when the file is opened.
        if (!folder.exists())
            folder.mkdirs();
        Writer writer = null;
        try {
            // The true flag opens the file in append mode, so earlier lines are kept.
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, name), true), "UTF-8");
            writer.write(text);
            writer.write("\n");
        } catch (IOException e) {
            // Write errors are printed, not thrown, so callers cannot tell that a line was lost.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    // Closing flushes the encoder's buffered output to the file.
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
