/*
 * Passes requests from the native engine to the app side. Annotation requests become Handler
 * messages with what 1014. Tile requests go to RemoteResourceManager for the current station.
 * setCurrentStation and setRemoteResourceManager must be called before tile requests do anything;
 * with no station they are skipped.
 */
package com.nordafen.streetview.opengl.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nordafen.streetview.opengl.engine.GLStreeSufaceView;
import com.qualelin.streetview.station.RemoteResourceManager;
import com.qualelin.streetview.moudle.StationInfoEx;

public class GLStreetVieCallBack {

    private GLStreeSufaceView glStreeSufaceView = null;
    private RemoteResourceManager remoteResourceManager = null;
    private StationInfoEx currentStation = null;
    private Handler handler;
    private Context mContext;

    public GLStreetVieCallBack(GLStreeSufaceView glStreeSufaceView, Handler handler, Context ctx) {
        this.glStreeSufaceView = glStreeSufaceView;
        this.handler = handler;
        this.mContext = ctx;
    }

    public void requestAnnotation(long id, float lat, float lon) {

        if (handler != null) {
            Message msg = handler.obtainMessage();
            // Coordinates are sent as integer microdegrees in arg1 and arg2, so a latitude of 39.5
            // becomes 39500000; the id travels boxed in obj.
            msg.arg1 = (int) (lat * 1E6F);
            msg.arg2 = (int) (lon * 1E6F);
            msg.obj = id;
            msg.what = 1014;
            msg.sendToTarget();
        }
    }

    public void requestPanoramaAccurate(int z, int y, long pointer) {
        // 请求全景图块
        for (int i = 0; i < 4; i++) {
            // Bit 1 of i gives x and bit 0 gives y, so i = 0..3 maps to (0,0), (0,1), (1,0),
            // (1,1), and i is also passed on with each request.
            int x = (i & 2) >> 1;
            y = i & 1;
            if (currentStation != null) {
                int dataType = currentStation.getDataType();
                int fetchType = currentStation.getFetchType();
                String cityCode = currentStation.getCityCode();
                String stationId = currentStation.getStationId();
                remoteResourceManager.requestTile(false, stationId, z, x, y, cityCode,
                        dataType, fetchType, i, 3);
            }
        }

    }

    public void setCurrentStation(StationInfoEx currentStation) {
        this.currentStation = currentStation;
    }

    public void setRemoteResourceManager(
            RemoteResourceManager remoteResourceManager) {
        this.remoteResourceManager = remoteResourceManager;
    }

}
