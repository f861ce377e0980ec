package com.qualelin.mapcore;

import android.content.Context;

import com.qualelin.api.mapcore.MapFragmentDelegate;

import java.io.File;

/**
 * 本地网格数据：the map's data folder holds one file per grid, named after the grid, in a folder
 * per data type.
 */
public class MapDataStore {
    private static MapDataStore instance;

    public static synchronized MapDataStore getInstance() {
        if (instance == null) {
            instance = new MapDataStore();
        }
        return instance;
    }

    File getFile(String name, int type) {
        Context context = MapFragmentDelegate.applicationContext;
        return new File(new File(context.getFilesDir(), "mapdata/" + type), name);
    }

    /** The grid's stored file, or null when it is not stored. */
    public MapDataRecord getData(String name, int type) {
        File file = getFile(name, type);
        return file.isFile() ? new MapDataRecord(name, type, file) : null;
    }
}
