/*
 * Stand-in for the native map core (the vector map engine that asks for grid data through its
 * MapCallback and takes the loaded grids and character bitmaps). It keeps the grids asked for per
 * data type and the data handed to it; it draws nothing.
 */
package com.qualelin.mapcore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCore {
    private final MapCallback callback;
    private final Map<Integer, List<String>> wanted = new HashMap<Integer, List<String>>();
    private final Map<Integer, List<byte[]>> received = new HashMap<Integer, List<byte[]>>();
    private final Map<Integer, byte[]> charBitmaps = new HashMap<Integer, byte[]>();

    public MapCore(MapCallback callback) {
        this.callback = callback;
    }

    /** Asks the callback for the grids of a data type, as the engine does when the view moves. */
    public void requestGrids(int type, String[] names) {
        synchronized (this) {
            wanted.put(type, new ArrayList<String>(Arrays.asList(names)));
        }
        callback.updateData(this, type, names);
    }

    public synchronized void putMapData(byte[] data, int offset, int length, int type, int timestamp) {
        List<byte[]> list = received.get(type);
        if (list == null) {
            list = new ArrayList<byte[]>();
            received.put(type, list);
        }
        list.add(Arrays.copyOfRange(data, offset, offset + length));
    }

    public synchronized List<byte[]> getReceived(int type) {
        List<byte[]> list = received.get(type);
        return list == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(list);
    }

    public synchronized void putCharbitmap(int code, byte[] bitmap) {
        charBitmaps.put(code, bitmap);
    }

    /** Fills the list with the grids of the type the engine currently shows. */
    public synchronized void fillCurGridListWithDataType(ArrayList<GridData> list, int type) {
        list.clear();
        List<String> names = wanted.get(type);
        if (names != null) {
            for (String name : names) {
                list.add(new GridData(name, type));
            }
        }
    }
}
