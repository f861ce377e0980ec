package com.qualelin.mapcore;

/**
 * 地图核心的回调：核心准备好、需要网格数据、需要文字图片时调用。
 */
public interface MapCallback {

    void onReady(MapCore mapCore);

    /** The core needs the named grids of the data type. */
    void updateData(MapCore mapCore, int type, String[] gridNames);

    /** Bitmaps of the character codes, in one array. */
    byte[] getCharBitmap(MapCore mapCore, int[] codes, int width, int height);

    /** Hands the bitmaps of the first count codes to the core. */
    void loadCharBitmaps(MapCore mapCore, int[] codes, int count);
}
