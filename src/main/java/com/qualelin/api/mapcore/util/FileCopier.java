/*
 * Copies a file or a whole directory tree to a target path, passing a running byte count through
 * each recursive call so a listener can report progress against a total supplied by the caller.
 * Directories are created as needed, and each child is copied by a recursive call whose return
 * value becomes the new count. Files are streamed in 1 KB chunks, with start, progress, end or
 * error callbacks. Failures are caught and reported through the listener, and the count reached so
 * far is returned instead of throwing.
 */
package com.qualelin.api.mapcore.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {
    public long copyFile(File file, File targetFile, long copiedSize, long totalSize,
                         CopyListener listener) {
        // A zero total would make the percentage a division by zero, so the copy is refused up
        // front with an error callback that carries empty paths.
        if (totalSize == 0) {
            System.err.println("sizeOfDirectory is the total Size,  " +
                    "must be a positive number");
            if (listener != null) {
                listener.onCopyError("", "", -1);
            }
            return (0);
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        String sPath = file.getAbsolutePath();
        String tPath = targetFile.getAbsolutePath();
        try {
            if (file.isDirectory()) {
                if (!targetFile.exists()) {
                    if (!targetFile.mkdirs()) {
                        throw new IOException("Cannot create dir " + targetFile.getAbsolutePath());
                    }
                }
                // list() gives null when the path cannot be listed; the count is then returned
                // unchanged.
                String[] filesinDir = file.list();
                if (null == filesinDir) {
                    return (copiedSize);
                }
                for (int i = 0; i < filesinDir.length; i++) {
                    // Each child returns the updated running total, which feeds the next child, so
                    // progress accumulates across the whole tree.
                    copiedSize = copyFile(new File(file, filesinDir[i]),
                            new File(targetFile, filesinDir[i]), copiedSize, totalSize, listener);
                }
            } else {
                File parentFile = targetFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        throw new IOException("Cannot create dir " +
                                parentFile.getAbsolutePath());
                    }
                }
                // Start is announced only while the count is still zero, normally for the first
                // file of a run that began at 0.
                if (listener != null && copiedSize <= 0) {
                    listener.onCopyStart(sPath, tPath);
                }
                in = new FileInputStream(file);
                out = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int count = in.read(buffer);
                    if (count > 0) {
                        out.write(buffer, 0, count);
                        copiedSize += count;
                        if (listener != null) {
                            // Example: 2048 of 8192 bytes copied reports 25.0.
                            listener.onProgress(sPath, tPath,
                                    calculatePercent(copiedSize, totalSize));
                        }
                    } else {
                        break;
                    }
                }
                in.close();
                out.flush();
                out.close();
                // End depends on the overall count, not on the current file; with a totalSize of
                // 8192 it fires after the file that brings the count to 8191 or more.
                if (listener != null && copiedSize >= (totalSize - 1)) {
                    listener.onCopyEnd(sPath, tPath);
                }
            }
        } catch (Exception fnfe) {
            // Any exception, including a failure to create a directory, is printed and reported
            // with code -1, and the method then returns the count reached.
            fnfe.printStackTrace();
            if (listener != null) {
                listener.onCopyError(sPath, tPath, -1);
            }
        } finally {
            // On success the streams are already closed; these calls cover the exception path, and
            // any IOException is ignored.
            closeQuietly(in);
            closeQuietly(out);
        }
        return copiedSize;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private float calculatePercent(long copiedsize, long totalSize) {
        // Example: 512 of 1024 bytes gives 50.0.
        return ((float) copiedsize / (float) totalSize) * 100;
    }

    public interface CopyListener {
        void onCopyStart(String srcPath, String dstPath);
        void onProgress(String srcPath, String dstPath, float progress);
        void onCopyError(String srcPath, String dstPath, int code);
        void onCopyEnd(String srcPath, String dstPath);
    }

}
