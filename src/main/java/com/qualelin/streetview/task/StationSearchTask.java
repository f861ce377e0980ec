/*
 * Queries the stations around a point as an AsyncTask and delivers the parsed list, or the failure
 * message, to the TruevisionCallback on the main thread under code 3. It reuses
 * PanoramaLoadTask.get for the HTTP GET, so a non-200 status, a timeout or a parse error each end
 * in an onError call.
 */
package com.qualelin.streetview.task;

import android.os.AsyncTask;

import com.qualelin.streetview.api.StationParser;
import com.qualelin.streetview.api.StreetViewClient;
import com.qualelin.streetview.api.UrlConfig;
import com.qualelin.streetview.exception.StreetViewException;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetViewOptions;
import com.qualelin.streetview.station.RemoteResourceManager;
import com.qualelin.streetview.station.StationQueryFetcher;
import com.qualelin.streetview.truevision.ErrorType;
import com.qualelin.streetview.truevision.TruevisionCallback;
import com.qualelin.streetview.util.AppLogger;

import java.util.List;

/**
 * 周边站点: fetches the stations within the request's radius (cache size, in metres) of its point,
 * nearest first, page scale of pageSize each, and reports them with code 3.
 */
public class StationSearchTask extends AsyncTask<Void, Void, List<StationInfoEx>> {

    private StreetViewOptions request;
    private TruevisionCallback callback;
    private String error;

    public StationSearchTask(StreetViewOptions request, TruevisionCallback callback,
                             RemoteResourceManager source, StationQueryFetcher observable) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected List<StationInfoEx> doInBackground(Void... params) {
        // Parameters are appended to nearbyUrl as they are, e.g. lon 116.3, lat 39.9, cache size
        // 500, scale 1 and page size 20 give lonlat=116.3,39.9&r=500&page=1&size=20.
        String url = new StreetViewClient(request.getContext()).resolveBaseUrl(request.getContext())
                + UrlConfig.nearbyUrl + "lonlat=" + request.getLongitude() + "," + request.getLatitude()
                + "&r=" + request.getCacheSize() + "&page=" + request.getScale()
                + "&size=" + request.getPageSize();
        try {
            // A null result from parseStationList is reported as an error below, like a thrown
            // exception.
            return new StationParser().parseStationList(PanoramaLoadTask.get(url));
        } catch (Exception | StreetViewException e) {
            AppLogger.log("请求周边站点失败: " + url + " " + e);
            // Kept for onPostExecute; a null message becomes the text "null".
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<StationInfoEx> stations) {
        // Null means the fetch or parse failed, so the error goes out with code 3 and NET_ERROR.
        if (stations == null) {
            callback.onError(3, error, ErrorType.NET_ERROR);
            return;
        }
        // An empty list still counts as success and reaches onStationsLoaded.
        callback.onStationsLoaded(3, stations);
    }
}
