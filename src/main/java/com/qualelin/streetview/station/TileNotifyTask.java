/*
 * Packs a bitmap and its position into a PanoramaTile, with the bitmap encoded to bytes, and
 * delivers it to the owner's observers when run. The owner's notifyObservers sets the changed flag
 * itself, so this single call reaches them.
 */
package com.qualelin.streetview.station;

import android.graphics.Bitmap;

import com.qualelin.streetview.util.CommonUtil;
import com.qualelin.streetview.moudle.PanoramaTile;

class TileNotifyTask implements Runnable {
    String stationId;
    int column, row;
    Bitmap bitmap;
    int level;
    RemoteResourceManager owner;

    /**
     * The constructor takes the column before the row.
     */
    TileNotifyTask(RemoteResourceManager owner, String stationId, Bitmap bitmap, int column, int row, int level) {
        this.owner = owner;
        this.stationId = stationId;
        this.bitmap = bitmap;
        this.column = column;
        this.row = row;
        this.level = level;
    }

    @Override
    public void run() {
        PanoramaTile tile = new PanoramaTile();
        tile.setStationId(this.stationId);
        tile.setColumn(this.column);
        tile.setRow(this.row);

        byte[] data = CommonUtil.encodeBitmap(this.bitmap);
        tile.setData(data);
        tile.setLevel(this.level);
        // level fills both the level and the camera index.
        tile.setCameraIndex(this.level);
        owner.notifyObservers(tile);
    }
}
