package com.qualelin.api.mapcore.util;

import com.qualelin.api.mapcore.TileOverlayDelegateImp;

/**
 * 瓦片的加载任务。Releasing a tile cancels the load that is still pending for it.
 */
public class TileCache {

    public static void release(TileOverlayDelegateImp.Tile tile) {
        if (tile.loadingTile != null) {
            tile.loadingTile.cancel();
            tile.loadingTile = null;
        }
    }

    /** One pending load of a tile. */
    public static class LoadTask {
        final TileOverlayDelegateImp.Tile tile;
        final boolean clearFirst;
        volatile boolean cancelled;

        LoadTask(TileOverlayDelegateImp.Tile tile, boolean clearFirst) {
            this.tile = tile;
            this.clearFirst = clearFirst;
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
