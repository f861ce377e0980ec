package com.qualelin.api.maps.model;

/**
 * 瓦片图层的数据源。
 */
public interface TileProvider {

    /** The tile at column x, row y of the zoom level, or null when there is none. */
    Tile getTile(int x, int y, int zoom);

    int getTileWidth();

    int getTileHeight();
}
