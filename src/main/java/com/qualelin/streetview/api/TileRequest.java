package com.qualelin.streetview.api;

import android.content.Context;
import android.net.Uri;

/**
 * One tile or icon download for TileLoader. The panorama icon is loaded with camera index, row and
 * column -1; a face tile has its face as camera index (and level) and its quarter as row and
 * column. Requests are equal when they fetch the same URL.
 */
public class TileRequest {
    /** 0 while the tile is still to be fetched. */
    public int state = 0;
    public int row;
    public int column;
    public String stationId;
    public int cameraIndex;
    public Uri uri;
    public String source;
    public int level;
    public boolean ready;
    public int version;
    public int retryCount = 0;
    public String cityCode;
    public int tileLevel;
    public boolean modifyVersion;

    public TileRequest(Context context, Uri uri, String source, String panoramaID, int zoom, int row,
                       int col, String cityCode, int tileLevel, Uri offlineUri, int isReady,
                       boolean modifyVersion, int tileVersion) {
        this.uri = uri;
        this.source = source;
        this.stationId = panoramaID;
        this.cameraIndex = zoom;
        this.level = zoom;
        this.row = row;
        this.column = col;
        this.cityCode = cityCode;
        this.tileLevel = tileLevel;
        // Every load counts as ready: the callers pass -1 here for icons, a face or position for tiles.
        this.ready = true;
        this.modifyVersion = modifyVersion;
        this.version = tileVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileRequest)) {
            return false;
        }
        TileRequest other = (TileRequest) o;
        return uri == null ? other.uri == null : uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }
}
