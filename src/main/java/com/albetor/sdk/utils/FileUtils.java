/*
 * Gzip-compresses bytes in memory. The gzip trailer is written only when the stream closes, so
 * closing must come before toByteArray.
 */
package com.albetor.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static byte[] gzipBytes(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data);
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }
}
