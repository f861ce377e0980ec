/*
 * Carries one tile, made of its column, row and zoom level plus the image bytes, all public and
 * final. It is written to a Parcel as three ints followed by the byte array.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 瓦片图层的一张瓦片：位置、级别和图片数据（PNG 或 JPEG）。
 */
public final class Tile implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TileCreator();

    public final int x;
    public final int y;
    public final int zoom;
    /**
     * The array is stored as given, so later changes to it by the caller show through this tile.
     */
    public final byte[] data;

    public Tile(int x, int y, int zoom, byte[] data) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Same order as TileCreator reads. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(zoom);
        out.writeByteArray(data);
    }
}
