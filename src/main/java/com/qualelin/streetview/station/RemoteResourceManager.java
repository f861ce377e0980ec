/*
 * Builds signed URLs for panorama tiles and station thumbnails and hands them to a TileLoader,
 * then passes the loader's results on to this manager's own observers. Both request methods turn a
 * data type of 2 to 7 into a level letter, build the URL, take its last path segment as a second
 * Uri, and call the same load method. TileLoader results reach ResultObserver, which calls
 * notifyObservers. Because notifyObservers sets the changed flag itself, any caller, such as
 * TileNotifyTask, can push a tile to observers with one call.
 */
package com.qualelin.streetview.station;

import android.content.Context;
import android.net.Uri;

import com.qualelin.streetview.api.StreetViewClient;
import com.qualelin.streetview.loader.TileLoader;
import com.qualelin.streetview.truevision.TruevisionCallback;
import com.qualelin.streetview.util.sign.UrlSigner;

import java.util.Observable;
import java.util.Observer;

public class RemoteResourceManager extends Observable {
    /**
     * Shared by both request methods and by cancelAll; it is created and subscribed to in the
     * constructor.
     */
    private TileLoader requester;
    private Context context;
    private ResultObserver observer = new ResultObserver();


    public RemoteResourceManager(Context context) {
        this.context = context;

        this.requester = new TileLoader();
        this.requester
                .addObserver(observer);
    }

    /**
     * Stops every pending load of the shared loader; StationFetchManager calls this before it
     * clears its bitmap cache for a cached thumbnail.
     */
    public void cancelAll() {
        if (this.requester != null) {
            this.requester.cancelAll();
        }
    }

    // Forwards the loader's results to this manager's observers.
    class ResultObserver implements Observer {
        private ResultObserver()
        {
        }

        @Override
        public void update(Observable observable, Object tile)
        {
            RemoteResourceManager.this.setChanged();
            RemoteResourceManager.this.notifyObservers(tile);
        }
    }

    /**
     * java.util.Observable only notifies observers while its changed flag is set, so setting the
     * flag here makes every call deliver the tile.
     */
    @Override
    public void notifyObservers(Object tile) {
        setChanged();
        super.notifyObservers(tile);
    }

    public void requestTile(boolean enabled, String stationId, int cameraIndex, int row, int col, String cityCode, int dataType, int zoomLevel, int requestChecked, int priorId) {
        String level = null;
        if (this.requester == null) {
            return;
        }
        // Types below 2 request nothing, and types above 7 fall to the default level F.
        if (dataType < 2) {
            return;
        }

        // Data types 2..7 map to the levels B..G.
        switch (dataType)
        {
            case 2:
                level = "B";
                break;
            case 3:
                level = "C";
                break;
            case 4:
                level = "D";
                break;
            case 5:
                level = "E";
                break;
            case 6:
                level = "F";
                break;
            case 7:
                level = "G";
                break;
            default:
                level = "F";
        }
        // priorId goes into the URL as the zoom parameter and cameraIndex as the face; zoomLevel
        // goes only to the loader.
        String url = buildTileUrl(level, stationId, row, col, priorId, false, cityCode, cameraIndex);
        Uri displayUrl = Uri.parse(url);

        if (this.requester == null) {
            return;
        }

        String currentLevel = null;

        // The loop leaves currentLevel set to the text after the last slash, which holds the
        // station id, the query string and the signature.
        String[] arr = url.split("/");
        for (int i = 0; i < arr.length; i++)
        {
            currentLevel = arr[(arr.length - 1)];
        }

        Uri posUrl = Uri.parse(currentLevel);

        // The encoded form of the full URL is passed next to the parsed one, and there is no
        // callback, so results come back only through the observer.
        this.requester.load(this.context, enabled, false, displayUrl, Uri.encode(displayUrl.toString()), stationId, cameraIndex, row, col, cityCode, zoomLevel, posUrl, requestChecked, priorId, null);
    }


    /**
     * Example: level B, station s1, face 0, zoom 3, row 0 and column 1 with city 010 give
     * <base>image/tile/s1?face=0&zoom=3&row=0&col=1&d=B&GetFoV=&c=010, which UrlSigner then signs.
     */
    String buildTileUrl(String level, String stationId, int row, int col, int zoom, boolean flag, String cityCode, int face) {
        StreetViewClient client = new StreetViewClient(this.context);
        String str = client.resolveBaseUrl(this.context);
        StringBuilder builder = new StringBuilder().append(str)
                .append("image/tile/").append(stationId).append("?face=")
                .append(face).append("&zoom=").append(zoom)
                .append("&row=").append(row).append("&col=")
                .append(col).append("&d=").append(level)
                .append("&GetFoV=").append("&c=").append(cityCode);
        return UrlSigner.appendSign(builder.toString());
    }

    public void requestTileWithCallback(boolean isFirst, boolean reload,
                                        String mapId, int index, int x, int y, String city, int scale,
                                        int orderId, int scene, TruevisionCallback callback) {
        if (this.requester == null)
            return;
        // Unlike requestTile, scales above 7 give an empty level rather than F.
        if (scale < 2) {
            return;
        }
        String level = null;
        switch (scale) {
            case 2:
                level = "B";
                break;
            case 3:
                level = "C";
                break;
            case 4:
                level = "D";
                break;
            case 5:
                level = "E";
                break;
            case 6:
                level = "F";
                break;
            case 7:
                level = "G";
                break;
            default:
                level = "";
                break;
        }
        String url = buildIconUrl(level, mapId, x, y, 3, true, city);

        Uri posUrl = null;
        String currentLevel = null;

        String[] arr = url.split("/");
        int i = 0;
        for (i = 0; i < arr.length; ++i) {
            currentLevel = arr[(arr.length - 1)];
        }

        posUrl = Uri.parse(currentLevel);

        Uri displayUrl = Uri.parse(url);

        // scene takes the zoom-level slot and requestChecked is fixed at -1; the callback is
        // handed to the loader along with the request.
        this.requester.load(this.context, isFirst, reload, displayUrl,
                Uri.encode(displayUrl.toString()), mapId, index, x, y, city,
                scene, posUrl, -1, orderId, callback);
    }

    /**
     * Example: level B, station s1 and city 010 give <base>image/icon/s1?t=555&c=010&d=B before
     * signing.
     */
    String buildIconUrl(String level, String stationId, int x, int y, int zoom, boolean flag, String cityCode) {
        StreetViewClient client = new StreetViewClient(this.context);
        String str = client.resolveBaseUrl(this.context);
        StringBuilder builder = new StringBuilder().append(str)
                .append("image/icon/").append(stationId).append("?t=555")
                .append("&c=")
                .append(cityCode).append("&d=").append(level);
        return UrlSigner.appendSign(builder.toString());
    }
}
