/*
 * Compresses a byte array in memory into gzip format and returns the result, passing any
 * IOException on to the caller.
 */
package com.qualelin.streetview.util.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩
 */
public class GzipUtil {
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close finishes the deflater and writes the gzip trailer, so the bytes are complete only
        // after this call.
        gzip.close();
        return out.toByteArray();
    }
}
