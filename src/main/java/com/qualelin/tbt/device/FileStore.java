/*
 * Moves whole small files to and from Strings as UTF-8. readFile lets I/O errors reach the caller,
 * while writeFile creates missing parent folders and only prints its failures.
 */
package com.qualelin.tbt.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 读写小文本文件（UTF-8）
 */
public class FileStore {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static String readFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once, after every chunk is collected, keeps multi-byte characters that
            // straddle two 1024-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 写入失败（例如外部存储不可用）时不抛出异常
     */
    public static void writeFile(File file, String content) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The stream opens without append, so any existing content is replaced.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
