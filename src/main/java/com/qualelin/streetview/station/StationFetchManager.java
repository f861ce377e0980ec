/*
 * Turns downloaded thumbnails and tiles into one 1392x1040 panorama bitmap per station and tells
 * the UI handler when that bitmap changes. loadTile and requestTile send requests through
 * RemoteResourceManager, and update receives PanoramaTile objects, decodes them, crops them,
 * stores them in TileCache and draws them into the station's bitmap in the BitmapCache singleton.
 * A thumbnail has to arrive first, because tiles are only drawn once that shared bitmap exists.
 * Station and marker callbacks, like the panorama info tasks, report through the same handler.
 */
package com.qualelin.streetview.station;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qualelin.streetview.cache.TileCache;
import com.qualelin.streetview.util.AppLogger;
import com.qualelin.streetview.common.RequestType;
import com.qualelin.streetview.dmi.BitmapCache;
import com.qualelin.streetview.moudle.PanoramaTile;
import com.qualelin.streetview.moudle.StationInfoEx;
import com.qualelin.streetview.moudle.StreetViewOptions;
import com.qualelin.streetview.task.PanoramaInfoTask;
import com.qualelin.streetview.truevision.MarkListener;
import com.qualelin.streetview.truevision.TruevisionCallback;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StationFetchManager implements MarkListener, TruevisionCallback,
        Observer {
    /**
     * Options for the latest panorama info task; both fetch methods replace it on each call.
     */
    private StreetViewOptions request;
    private RemoteResourceManager tileSource;
    private Context context = null;
    /**
     * Holds the shared per-station panorama that a thumbnail starts and that later tiles are drawn
     * into.
     */
    private BitmapCache bitmapCache = null;
    /**
     * Receives message codes 0, 1, 4 and 14 from this class.
     */
    private Handler handler = null;

    public StationFetchManager(Context context, Handler handler, RemoteResourceManager tileSource) {
        this.context = context;
        this.handler = handler;
        this.tileSource = tileSource;
        this.bitmapCache = BitmapCache.getInstance();
    }

    // Draws the tile into a new bitmap large enough to hold it at its row and column offset, and recycles the source.
    public Bitmap offsetBitmap(int version, Bitmap tile, int row, int column) {
        int tileWidth = tile.getWidth();
        int tileHeight = tile.getHeight();
        // Example: a 184x512 tile at row 0, column 1 gives a 696x512 bitmap with the tile drawn at
        // x = 512.
        Bitmap target = Bitmap.createBitmap(column * 512 + tileWidth, row * 512 + tileHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(tile, column * 512, row * 512, null);
        Bitmap result = target;
        if (!tile.isRecycled())
            tile.recycle();
        return result;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStationChanged(StationInfoEx station, boolean fromMarker) {
        // Message 0 carries the station object to the handler.
        Message message = new Message();
        message.what = 0;
        message.obj = station;
        this.handler.sendMessage(message);
    }

    @Override
    public void onMarkSelected(int labelId) {
        // Message 4 carries the label id in arg1.
        Message message = new Message();
        message.what = 4;
        message.arg1 = labelId;
        this.handler.sendMessage(message);
    }

    @Override
    public void onError(int errorId, String message, int level) {
    }

    @Override
    public void onStationsLoaded(int stationCount, List<StationInfoEx> stations) {
    }

    @Override
    public void onStationLoaded(StationInfoEx station) {
    }

    /**
     * stationX and stationY become the row and column, fetchType the zoom level, stationZ
     * requestChecked and tileCount priorId, which also ends up as the URL's zoom; the camera index
     * is always 0.
     */
    public void requestTile(StationInfoEx station, int stationX, int stationY, int stationZ, int tileCount, String stationId) {
        int dataType = station.getDataType();
        int fetchType = station.getFetchType();
        String city = station.getCityCode();
        int cameraIndex = 0;
        this.tileSource.requestTile(true, stationId, cameraIndex, stationX, stationY, city, dataType, fetchType, stationZ, tileCount);
    }

    /**
     * The result comes back through the TruevisionCallback methods of this object.
     */
    public void fetchPanoramaByLocation(boolean enabled, double longitude, double latitude) {
        this.request = new StreetViewOptions();
        this.request.setLongitude(longitude);
        this.request.setLatitude(latitude);
        this.request.setRequestType(RequestType.PANORAMA_BY_POINT);
        this.request.setCityName("");
        this.request.setContext(this.context);
        this.request.setEnabled(enabled);
        // Results come back through this object's TruevisionCallback methods.
        new PanoramaInfoTask(this.request, this).execute(new Void[0]);
    }

    // Shows the cached thumbnail of the station, or requests it when it is not cached yet.
    public void loadTile(boolean reload, StationInfoEx station, String stationId, int orderId) {
        int thumbnailPos = -1;
        // The key is the station id followed by -1 twice, for example "s1-1-1", which is the same
        // key update uses when it caches a thumbnail.
        String tileKey = stationId + thumbnailPos + thumbnailPos;
        TileCache tileCache = TileCache.getInstance(this.context);
        boolean isCached = tileCache.contains(tileKey);
        if (!isCached) {
            int thumbnailIndex = thumbnailPos;
            int thumbnailX = thumbnailPos;
            String city = station.getCityCode();
            int dataType = station.getDataType();
            int fetchType = station.getFetchType();
            // Index, x and y are all -1, which update reads as the thumbnail marker; dataType
            // becomes the icon level, fetchType the scene, and this object the callback.
            this.tileSource.requestTileWithCallback(true, reload, stationId, thumbnailIndex, thumbnailX, thumbnailPos,
                    city, dataType, orderId, fetchType, this);
            return;
        }
        // On a cache hit, reload cancels pending loads and empties the shared bitmap cache
        // before this station's bitmap goes in. On a miss it is passed on as the reload flag
        // instead.
        if (reload) {
            this.tileSource.cancelAll();
            this.bitmapCache.clear();
        }
        // This new bitmap becomes the station's shared panorama, which later tiles are drawn into.
        Bitmap panorama = Bitmap.createBitmap(1392, 1040, Bitmap.Config.ARGB_8888);
        Bitmap cachedBitmap = TileCache.getInstance(this.context).getBitmap(tileKey);
        Canvas canvas;
        if (cachedBitmap != null) {
            canvas = new Canvas(panorama);
            canvas.drawBitmap(cachedBitmap, 0.0F, 0.0F, null);
            canvas.save(31);
            this.bitmapCache.put(stationId, panorama);
            Message message = new Message();
            // Message 1 is sent once the cached thumbnail is in bitmapCache.
            message.what = 1;
            this.handler.sendMessage(message);
            // The cached bitmap is recycled only after drawing. The copy in panorama is the
            // one kept in bitmapCache.
            if (!cachedBitmap.isRecycled())
                cachedBitmap.recycle();
        }

    }

    public void fetchPanoramaById(boolean enabled, String roadName) {
        this.request = new StreetViewOptions();
        this.request.setRoadName(roadName);
        this.request.setRequestType(RequestType.PANORAMA_BY_ID);
        this.request.setContext(this.context);
        this.request.setEnabled(enabled);
        new PanoramaInfoTask(this.request, this).execute(new Void[0]);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(boolean state, int percent, int bitmapId) {
    }

    @Override
    public void onLocationChanged(boolean state, int msgId, int errorCode) {
        AppLogger.log("init 获取缩略图失败");
    }

    @Override
    public void onCancel() {
    }

    /**
     * Decodes each delivered tile and routes it by position: row or column -1 means the thumbnail;
     * anything else is placed by tile version 1 or 2.
     */
    @Override
    public void update(Observable observable, Object tile) {
        byte[] imageBytes;
        Bitmap bitmap = null;
        PanoramaTile panoramaTile = (PanoramaTile) tile;
        // Tiles that are not ready are dropped before any bitmap is made, so there is nothing to
        // recycle.
        if (!panoramaTile.isReady()) return;

        // Decode the bitmap from bytes
        imageBytes = panoramaTile.getData();
        try {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (OutOfMemoryError ofme) {
            ofme.printStackTrace();
            Context context = this.context;
            String msg = "您手机的内存空间不足";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(context, msg, duration).show();
            System.gc();
            return;
        }

        String stationId = panoramaTile.getStationId();
        int row = panoramaTile.getRow();
        int column = panoramaTile.getColumn();

        Message msg;
        int tileVersion;
        // A missing row or column marks the thumbnail of the whole station.
        if (row == -1 || column == -1)
        {
            if (bitmap != null)
            {
                boolean isCached = panoramaTile.isCached();

                // A tile flagged as cached cancels pending loads and empties BitmapCache, so this
                // station's bitmap is the only one left.
                if (isCached) {
                    this.tileSource.cancelAll();
                    this.bitmapCache.clear();
                }
                // Only the top-left 512x382 of the decoded image is used; a smaller image makes
                // createBitmap throw an IllegalArgumentException.
                Bitmap thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, 512, 382);
                Bitmap sharedBitmap = Bitmap.createBitmap(1392, 1040, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(sharedBitmap);

                // Stretch the 512x382 thumbnail over the whole 1392x1040 panorama bitmap.
                Matrix matrix = new Matrix();
                // The factors are 2.71875 and about 2.7225, so the thumbnail is stretched almost
                // evenly.
                float scaleX = 1392.0F / 512.0F;
                float scaleY = 1040.0F / 382.0F;
                matrix.setScale(scaleX, scaleY);

                canvas.drawBitmap(thumbBitmap, matrix, null);
                canvas.save(31);

                if (!thumbBitmap.isRecycled()) {
                    thumbBitmap.recycle();
                }
                // The key is the station id plus "-1-1", which is the key loadTile checks.
                String tileTmpId = stationId + row + column;
                try {
                    TileCache.getInstance(this.context).putBitmap(tileTmpId, sharedBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.bitmapCache.put(stationId, sharedBitmap);
                // A cached tile sends message 1, as loadTile's cache hit does; a fresh one sends
                // 14 with the station id.
                if (isCached)
                {
                    Message msg_tmp = this.handler.obtainMessage();
                    msg_tmp.what = 1;
                    this.handler.sendMessage(msg_tmp);
                }
                else
                {
                    msg = this.handler.obtainMessage();
                    msg.what = 14;
                    msg.obj = stationId;
                    this.handler.sendMessage(msg);
                }
            }
        }
        // This branch needs both row and column set, so it never runs for the same tile as the
        // thumbnail branch above.
        if (row != -1 && column != -1 && bitmap != null)
        {
            tileVersion = panoramaTile.getVersion();
            // Version 1 accepts only rows and columns 0 to 1.
            if ((tileVersion == 1) && (row >= 0) && (row <= 1) && (column >= 0) && (column <= 1))
            {
                int regionStart_x = 0;
                int regionStart_y = 0;
                int regionWidth = 0;
                int regionHeight = 0;
                Bitmap regionBmp = null;
                StringBuffer tileIdStr = new StringBuffer();
                tileIdStr.append(row);
                tileIdStr.append(column);

                // Row and column digits, read as a binary number, select the crop size.
                int checkRegion = Integer.valueOf(tileIdStr.toString(), 2).intValue();
                // Example: row 1, column 0 gives "10", which is 2, a 512x8 crop; row 0, column 1
                // gives 1, a 184x512 crop; row 0, column 0 keeps a copy of the whole image.
                switch (checkRegion) {
                    case 0:
                        regionBmp = Bitmap.createBitmap(bitmap);
                        break;
                    case 1:
                        regionWidth = 184;
                        regionHeight = 512;
                        regionBmp = Bitmap.createBitmap(bitmap, regionStart_x, regionStart_y, regionWidth, regionHeight);
                        break;
                    case 2:
                        regionWidth = 512;
                        regionHeight = 8;
                        regionBmp = Bitmap.createBitmap(bitmap, regionStart_x, regionStart_y, regionWidth, regionHeight);
                        break;
                    case 3:
                        regionWidth = 184;
                        regionHeight = 8;
                        regionBmp = Bitmap.createBitmap(bitmap, regionStart_x, regionStart_y, regionWidth, regionHeight);
                        break;
                }

                // Adding the version keeps tile keys apart from the thumbnail key, for example
                // "s1011" for row 0, column 1, version 1.
                String tmpTileId = stationId + row + column + tileVersion;

                try {
                    TileCache.getInstance(this.context).putBitmap(tmpTileId, regionBmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap sharedBitmap = this.bitmapCache.get(stationId);

                // A tile that arrives before the thumbnail has made the shared bitmap is cached,
                // but it is not drawn and sends no message.
                if ((sharedBitmap != null) && (!sharedBitmap.isRecycled())) {

                    Canvas canvas = new Canvas(sharedBitmap);

                    // offsetBitmap places the crop at its 512-pixel grid offset, and the 2x scale
                    // then fills the panorama; row 1, column 1 gives 696x520, which scales to
                    // 1392x1040.
                    Bitmap actrutatileRes = offsetBitmap(tileVersion, regionBmp, row, column);

                    Matrix matrix = new Matrix();
                    float scaleX = 2;
                    float scaleY = 2;
                    matrix.setScale(scaleX, scaleY);

                    canvas.drawBitmap(actrutatileRes, matrix, null);
                    canvas.save(31);

                    if (!actrutatileRes.isRecycled()) {
                        actrutatileRes.recycle();
                    }

                    msg = this.handler.obtainMessage();
                    msg.what = 14;
                    msg.obj = stationId;
                    this.handler.sendMessage(msg);
                }
                if((regionBmp != null) && (!regionBmp.isRecycled()))
                {
                    regionBmp.recycle();
                }

            }
            // Version 2 tiles form a three by three grid drawn at full scale.
            if ((tileVersion == 2) )
            {
                // Tiles in the last column or row are narrower than 512 pixels.
                int regionWidth = 512;
                int regionHeight = 512;
                // 2x512+368 = 1392 and 2x512+16 = 1040, so the third column and row end exactly at
                // the panorama's edges.
                if (column == 2) regionWidth = 368;
                if (row == 2) regionHeight = 16;
                Bitmap tmpBitmap = null;
                tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, regionWidth, regionHeight);
                String tileKey = stationId + row + column + tileVersion;

                try {
                    TileCache.getInstance(this.context).putBitmap(tileKey, tmpBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap sharedBitmap = this.bitmapCache.get(stationId);
                if ((sharedBitmap != null) && (!sharedBitmap.isRecycled()))
                {
                    Canvas canvas = new Canvas(sharedBitmap);
                    canvas.drawBitmap(tmpBitmap, column * 512, row * 512, null);
                    canvas.save(31);

                    msg = this.handler.obtainMessage();
                    msg.what = 14;
                    msg.obj = stationId;
                    this.handler.sendMessage(msg);
                }
                if((tmpBitmap != null) && (!tmpBitmap.isRecycled()))
                {
                    tmpBitmap.recycle();
                }
            }
        }

        // Once it returns normally after decoding, the decoded bitmap is recycled, including for
        // other versions and out-of-range positions.
        if((bitmap != null) && (!bitmap.isRecycled()))
        {
            bitmap.recycle();
        }
    }
}
