/*
 * Ties one locally stored grid, given by name and data type, to its file, and reads the file's
 * bytes on demand.
 */
package com.qualelin.mapcore;

import java.io.File;

/**
 * 本地存储的一个网格：名称、数据类型和数据文件。
 */
public class MapDataRecord {
    public final String name;
    public final int type;
    public final File content;

    public MapDataRecord(String name, int type, File content) {
        this.name = name;
        this.type = type;
        this.content = content;
    }

    /** The stored bytes, or null when the file cannot be read. */
    public byte[] read() {
        // The buffer is sized from the file length at the time of the call and cast to int.
        byte[] data = new byte[(int) content.length()];
        try (java.io.InputStream in = new java.io.FileInputStream(content)) {
            int read = 0;
            while (read < data.length) {
                // Reads in a loop, because one read may return fewer bytes than asked for.
                int n = in.read(data, read, data.length - read);
                // If the stream ends before the buffer is full, the result is null and not a short
                // array.
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (java.io.IOException e) {
            // A read error also gives null, so callers see one value for "no data".
            return null;
        }
    }
}
