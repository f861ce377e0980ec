/*
 * Runs one station lookup as an AsyncTask. doInBackground builds the URL, then fetches and parses
 * the station, keeping the exception message on failure. onPostExecute reports through the
 * TruevisionCallback on the main thread. The static get method is the plain HTTP GET that
 * PanoramaInfoTask and StationSearchTask reuse. The observers are notified and the tiles requested
 * only for a sync load of an untagged station.
 */
package com.qualelin.streetview.task;

import android.os.AsyncTask;

import com.qualelin.streetview.api.StationParser;
import com.qualelin.streetview.api.StreetViewClient;
import com.qualelin.streetview.api.UrlConfig;
import com.qualelin.streetview.exception.StreetViewException;
import com.qualelin.streetview.common.RequestType;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetViewOptions;
import com.qualelin.streetview.station.RemoteResourceManager;
import com.qualelin.streetview.station.StationQueryFetcher;
import com.qualelin.streetview.truevision.ErrorType;
import com.qualelin.streetview.truevision.TruevisionCallback;
import com.qualelin.streetview.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求单个站点: fetches the station nearest to a point (PANORAMA_BY_POINT) or a station by id
 * (PANORAMA_BY_ID, the id travels as the road name) and reports it with code 0. When isSync is
 * set the panorama is opened: the station becomes the current one of the observers and its
 * panorama image is requested.
 */
public class PanoramaLoadTask extends AsyncTask<Void, Void, StationInfoEx> {

    /**
     * When false, the task only reports the station list; when true, it also opens the station.
     */
    private boolean isSync;
    private StreetViewOptions request;
    private TruevisionCallback callback;
    private RemoteResourceManager source;
    private StationQueryFetcher observable;
    /**
     * Message of the fetch failure, read by onPostExecute for the error callback; it stays null
     * when the parser returns null without throwing.
     */
    private String error;

    public PanoramaLoadTask(boolean isSync, StreetViewOptions request, TruevisionCallback callback,
                            RemoteResourceManager source, StationQueryFetcher observable) {
        this.isSync = isSync;
        this.request = request;
        this.callback = callback;
        this.source = source;
        this.observable = observable;
    }

    @Override
    protected StationInfoEx doInBackground(Void... params) {
        String base = new StreetViewClient(request.getContext()).resolveBaseUrl(request.getContext());
        String url;
        if (request.getRequestType() == RequestType.PANORAMA_BY_ID) {
            // String.replace swaps every STATIONID in the template for the id carried as the road
            // name.
            url = base + UrlConfig.stationUrl.replace("STATIONID", request.getRoadName());
        } else {
            // Longitude comes first, joined by a comma, e.g. 116.3,39.9.
            url = base + UrlConfig.nearestUrl.replace("LONLAT",
                    request.getLongitude() + "," + request.getLatitude());
        }
        try {
            // A parser that returns null leads to the same onError call as a thrown exception, but
            // with error still null.
            return new StationParser().parseStation(get(url));
        } catch (Exception | StreetViewException e) {
            AppLogger.log("请求站点失败: " + url + " " + e);
            // String.valueOf turns a missing message into the text "null" rather than a null
            // error.
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(StationInfoEx station) {
        if (station == null) {
            // Every failure, network or parse, is reported with code 0 and NET_ERROR.
            callback.onError(0, error, ErrorType.NET_ERROR);
            return;
        }
        List<StationInfoEx> stations = new ArrayList<StationInfoEx>();
        // A station with a tag is the server's message that there is none here.
        if (station.getTag() == null) {
            stations.add(station);
        }
        // Listeners always get code 0: a list holding the one station, or an empty list for a
        // tagged response.
        callback.onStationsLoaded(0, stations);
        // An async load or a tagged response stops after the list; only a sync load of a real
        // station goes on to open it.
        if (!isSync || station.getTag() != null) {
            return;
        }
        // Order: the observers first get the station as the current one, then its tiles are
        // requested with the callback, and onStationLoaded fires last.
        observable.notifyObservers(station);
        source.requestTileWithCallback(true, true, station.getStationId(), -1, -1, -1,
                station.getCityCode(), station.getDataType(), 0, station.getFetchType(), callback);
        callback.onStationLoaded(station);
    }

    /**
     * GETs a URL and returns the body as UTF-8 text; any status but 200 is an IOException.
     */
    static String get(String url) throws IOException {
        // openConnection does not connect yet; the request is sent by getResponseCode below.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect and each blocking read fail after 10 s with SocketTimeoutException,
            // which is an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status but 200, other 2xx codes included, throws with the code and URL in the
            // message.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The bytes are decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // disconnect in finally releases the connection whether the read succeeded or threw.
            conn.disconnect();
        }
    }
}
