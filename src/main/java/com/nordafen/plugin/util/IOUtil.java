/*
 * Static helpers for streams and files: quiet closing, draining a stream into bytes or UTF-8 text,
 * writing UTF-8 text, copying between streams and deleting a file or directory tree. The read,
 * write and copy helpers never close the streams they are given, so closing stays with the caller,
 * who can use closeQuietly.
 */
package com.nordafen.plugin.util;

import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class IOUtil {

    private IOUtil() {
    }

    /**
     * 关闭资源，忽略异常不抛出
     *
     * @param closeable 关闭对象
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Catching Throwable swallows runtime errors from close too, so a finally block that
            // calls this never throws from it.
            try {
                closeable.close();
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * 关闭资源，忽略异常不抛出
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 读取一个数据流的内容
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray afterwards still
            // returns every byte written.
            closeQuietly(out);
        }
        return out.toByteArray();
    }

    /**
     * 读取一个字符串(utf-8)
     */
    public static String readStr(InputStream in) throws IOException {
        // The reader wraps the caller's stream and is not closed; the loop ends when read returns
        // -1.
        Reader reader = new InputStreamReader(in, "utf-8");
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        int len;
        while ((len = reader.read(buf)) >= 0) {
            sb.append(buf, 0, len);
        }
        return sb.toString();
    }

    /**
     * 写出一个字符串(utf-8)
     */
    public static void writeStr(OutputStream out, String buf) throws IOException {
        Writer writer = new OutputStreamWriter(out, "utf-8");
        writer.write(buf);
        writer.flush();
    }

    /**
     * 复制流
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }
        int len;
        byte[] buf = new byte[1024];
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // The buffered wrapper is never closed, so this flush is what pushes its last bytes into
        // the caller's stream.
        out.flush();
    }

    /**
     * 删除目录或文件
     */
    public static boolean deleteFileOrDir(File file) {
        if (!file.exists()) {
            return true;
        }

        if (file.isFile()) {
            return file.delete();
        } else {
            // A directory must be empty before File.delete removes it, so children go first.
            // listFiles gives null on an I/O error. Child results are ignored, so any child left
            // behind makes the final delete return false.
            File[] files = file.listFiles();

            if (files != null) {
                for (File subFile : files) {
                    deleteFileOrDir(subFile);
                }
            }
            return file.delete();
        }
    }

}
