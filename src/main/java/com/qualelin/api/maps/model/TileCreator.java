/*
 * Parcelable creator that rebuilds a Tile by reading x, y and z as ints, then a byte array. This
 * order must match the order in which the tile was written.
 */
package com.qualelin.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

class TileCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readTile(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newTileArray(size);
    }

    public Tile readTile(Parcel in) {
        int x = in.readInt();
        int y = in.readInt();
        int z = in.readInt();

        byte[] data = in.createByteArray();
        return new Tile(x, y, z, data);
    }

    public Tile[] newTileArray(int size) {
        return new Tile[size];
    }
}
