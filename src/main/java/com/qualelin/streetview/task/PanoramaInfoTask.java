/*
 * Runs one station request off the main thread and hands the outcome to StationFetchManager on the
 * main thread. doInBackground builds the URL from the request type, then fetches it with
 * PanoramaLoadTask.get and parses the result, recording a failure code in reason. onPostExecute
 * then calls onStationChanged with the station, or onMarkSelected with that code.
 */
package com.qualelin.streetview.task;

import android.os.AsyncTask;

import com.qualelin.streetview.api.StationParser;
import com.qualelin.streetview.api.StreetViewClient;
import com.qualelin.streetview.api.UrlConfig;
import com.qualelin.streetview.common.RequestType;
import com.qualelin.streetview.exception.StreetViewException;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetViewOptions;
import com.qualelin.streetview.station.StationFetchManager;
import com.qualelin.streetview.util.AppLogger;

import java.io.IOException;

/**
 * 单目图站点请求: fetches a station by point or id like PanoramaLoadTask and hands it to the
 * fetch manager as the new station, or reports why it failed (0 no connection, 1 request error,
 * 2 bad station data).
 */
public class PanoramaInfoTask extends AsyncTask<Void, Void, StationInfoEx> {

    private StreetViewOptions request;
    private StationFetchManager listener;
    /**
     * Stays -1 until a failure is recorded; every path that returns null sets it first, so
     * onPostExecute sees 0, 1 or 2 whenever the station is null.
     */
    private int reason = -1;

    public PanoramaInfoTask(StreetViewOptions request, StationFetchManager listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected StationInfoEx doInBackground(Void... params) {
        String base = new StreetViewClient(request.getContext()).resolveBaseUrl(request.getContext());
        // By id, the road name fills STATIONID; by point, e.g. lon 116.3 and lat 39.9 fill LONLAT
        // as 116.3,39.9, longitude first.
        String url = request.getRequestType() == RequestType.PANORAMA_BY_ID
                ? base + UrlConfig.stationUrl.replace("STATIONID", request.getRoadName())
                : base + UrlConfig.nearestUrl.replace("LONLAT", request.getLongitude() + "," + request.getLatitude());
        try {
            StationInfoEx station = new StationParser().parseStation(PanoramaLoadTask.get(url));
            // A tagged station counts as no station here, unlike PanoramaLoadTask, which reports
            // it as an empty list.
            if (station == null || station.getTag() != null) {
                reason = 2;
                return null;
            }
            return station;
        } catch (IOException e) {
            AppLogger.log("请求站点失败: " + url + " " + e);
            reason = 0;
        } catch (Exception | StreetViewException e) {
            AppLogger.log("请求站点失败: " + url + " " + e);
            reason = 1;
        }
        return null;
    }

    @Override
    protected void onPostExecute(StationInfoEx station) {
        if (station == null) {
            // The failure code goes to onMarkSelected; a tagged or unparseable response arrives as
            // 2.
            listener.onMarkSelected(reason);
        } else {
            listener.onStationChanged(station, false);
        }
    }
}
