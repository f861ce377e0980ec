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

/**
 * Turns station and mark callbacks into handler messages (0 station changed, 4 mark selected, 1
 * and 14 after drawing). It also assembles the 1392x1040 panorama bitmap from the tiles delivered
 * to update.
 */
public class StationFetchManager implements MarkListener, TruevisionCallback,
        Observer {
    private StreetViewOptions request;
    private RemoteResourceManager tileSource;
    private Context context = null;
    private BitmapCache bitmapCache = null;
    private Handler handler = null;

    public StationFetchManager(Context paramContext, Handler paramHandler, RemoteResourceManager paramLoader) {
        this.context = paramContext;
        this.handler = paramHandler;
        this.tileSource = paramLoader;
        this.bitmapCache = BitmapCache.getInstance();
    }

    // Draws the tile into a new bitmap large enough to hold it at its row and column offset, and recycles the source.
    public Bitmap offsetBitmap(int paramInt1, Bitmap paramBitmap, int paramInt2, int paramInt3) {
        int i = paramBitmap.getWidth();
        int j = paramBitmap.getHeight();
        Bitmap localBitmap1 = Bitmap.createBitmap(paramInt3 * 512 + i, paramInt2 * 512 + j, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap1);
        localCanvas.drawBitmap(paramBitmap, paramInt3 * 512, paramInt2 * 512, null);
        Bitmap localBitmap2 = localBitmap1;
        if (!paramBitmap.isRecycled())
            paramBitmap.recycle();
        return localBitmap2;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStationChanged(StationInfoEx paramStationInfoEx, boolean paramBoolean) {
        Message localMessage = new Message();
        localMessage.what = 0;
        localMessage.obj = paramStationInfoEx;
        this.handler.sendMessage(localMessage);
    }

    @Override
    public void onMarkSelected(int paramInt) {
        Message localMessage = new Message();
        localMessage.what = 4;
        localMessage.arg1 = paramInt;
        this.handler.sendMessage(localMessage);
    }

    @Override
    public void onError(int paramInt1, String paramString, int paramInt2) {
    }

    @Override
    public void onStationsLoaded(int paramInt, List<StationInfoEx> paramList) {
    }

    @Override
    public void onStationLoaded(StationInfoEx paramStationInfoEx) {
    }

    /**
     * The camera index is always 0. stationZ reaches RemoteResourceManager as requestChecked, and
     * tileCount becomes the zoom value in the tile URL.
     */
    public void requestTile(StationInfoEx paramStationInfoEx, int stationX, int stationY, int stationZ, int tileCount, String paramString) {
        int i = paramStationInfoEx.getDataType();
        int j = paramStationInfoEx.getFetchType();
        String city = paramStationInfoEx.getCityCode();
        int k = 0;
        this.tileSource.requestTile(true, paramString, k, stationX, stationY, city, i, j, stationZ, tileCount);
    }

    /**
     * paramDouble1 is the longitude and paramDouble2 the latitude. The result comes back through
     * the TruevisionCallback methods of this object.
     */
    public void fetchPanoramaByLocation(boolean enabled, double paramDouble1, double paramDouble2) {
        this.request = new StreetViewOptions();
        this.request.setLongitude(paramDouble1);
        this.request.setLatitude(paramDouble2);
        this.request.setRequestType(RequestType.PANORAMA_BY_POINT);
        this.request.setCityName("");
        this.request.setContext(this.context);
        this.request.setEnabled(enabled);
        new PanoramaInfoTask(this.request, this).execute(new Void[0]);
    }

    // Shows the cached thumbnail of the station, or requests it when it is not cached yet.
    public void loadTile(boolean paramBoolean, StationInfoEx paramStationInfoEx, String paramString, int paramInt3) {
        int i = -1;
        String str = paramString + i + i;
        TileCache localTileCache1 = TileCache.getInstance(this.context);
        boolean bool = localTileCache1.contains(str);
        if (!bool) {
            int j = i;
            int k = i;
            String city = paramStationInfoEx.getCityCode();
            int m = paramStationInfoEx.getDataType();
            int n = paramStationInfoEx.getFetchType();
            this.tileSource.requestTileWithCallback(true, paramBoolean, paramString, j, k, i,
                    city, m, paramInt3, n, this);
            return;
        }
        // On a cache hit, paramBoolean cancels pending loads and empties the shared bitmap cache
        // before this station's bitmap goes in. On a miss it is passed on as the reload flag
        // instead.
        if (paramBoolean) {
            this.tileSource.cancelAll();
            this.bitmapCache.clear();
        }
        // Same size as the panorama bitmap built in update. The cached bitmap is drawn at the
        // origin without scaling.
        Bitmap localBitmap1 = Bitmap.createBitmap(1392, 1040, Bitmap.Config.ARGB_8888);
        Bitmap localBitmap2 = TileCache.getInstance(this.context).getBitmap(str);
        Canvas localCanvas;
        if (localBitmap2 != null) {
            localCanvas = new Canvas(localBitmap1);
            localCanvas.drawBitmap(localBitmap2, 0.0F, 0.0F, null);
            localCanvas.save(31);
            this.bitmapCache.put(paramString, localBitmap1);
            Message localMessage = new Message();
            localMessage.what = 1;
            this.handler.sendMessage(localMessage);
            // The cached bitmap is recycled only after drawing. The copy in localBitmap1 is the
            // one kept in bitmapCache.
            if (!localBitmap2.isRecycled())
                localBitmap2.recycle();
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
    public void onProgress(boolean paramBoolean, int paramInt1, int paramInt2) {
    }

    @Override
    public void onLocationChanged(boolean paramBoolean, int paramInt1, int paramInt2) {
        AppLogger.log("init 获取缩略图失败");
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void update(Observable paramObservable, Object tile) {
        byte[] imageBytes;
        Bitmap bitmap = null;
        PanoramaTile panoramaTile = (PanoramaTile) tile;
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

                // A cached thumbnail is treated as a new station. Pending loads are cancelled, the
                // cache is cleared, and message 1 is sent instead of message 14.
                if (isCached) {
                    this.tileSource.cancelAll();
                    this.bitmapCache.clear();
                }
                // Crops the top-left 512x382 region, so the decoded bitmap must be at least that
                // large or createBitmap throws.
                Bitmap thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, 512, 382);
                Bitmap sharedBitmap = Bitmap.createBitmap(1392, 1040, Bitmap.Config.ARGB_8888);

                Canvas local2 = new Canvas(sharedBitmap);

                // Stretch the 512x382 thumbnail over the whole 1392x1040 panorama bitmap.
                Matrix matrix2 = new Matrix();
                // Scale factors are 1392/512 = 2.71875 horizontally and 1040/382 ≈ 2.7225
                // vertically.
                float n42 = 1392.0F / 512.0F;
                float n43 = 1040.0F / 382.0F;
                matrix2.setScale(n42, n43);

                local2.drawBitmap(thumbBitmap, matrix2, null);
                local2.save(31);

                if (!thumbBitmap.isRecycled()) {
                    thumbBitmap.recycle();
                }
                // With row and column -1 this key is stationId + "-1-1", the key loadTile checks.
                // A cache failure is only printed, so the bitmap still reaches bitmapCache.
                String tileTmpId = stationId + row + column;
                try {
                    TileCache.getInstance(this.context).putBitmap(tileTmpId, sharedBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Later tiles of this station draw straight into this same bitmap, fetched again
                // by station id.
                this.bitmapCache.put(stationId, sharedBitmap);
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
                // Case 0 copies the whole bitmap. Otherwise every crop starts at the top-left:
                // column 1 narrows it to 184 pixels and row 1 shortens it to 8.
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

                // The string concatenation gives, for example, "S1" + 1 + 0 + 1 = "S1101".
                String tmpTileId = stationId + row + column + tileVersion;

                try {
                    TileCache.getInstance(this.context).putBitmap(tmpTileId, regionBmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A tile is drawn only once the station's thumbnail bitmap exists and is still
                // live. Before that, the crop is only cached.
                Bitmap sharedBitmap = this.bitmapCache.get(stationId);

                if ((sharedBitmap != null) && (!sharedBitmap.isRecycled())) {

                    Canvas local3 = new Canvas(sharedBitmap);

                    // offsetBitmap recycles regionBmp, so the recycle check further down finds it
                    // already recycled.
                    Bitmap actrutatileRes = offsetBitmap(tileVersion, regionBmp, row, column);

                    Matrix matrix3 = new Matrix();
                    // Draws the offset tile at twice its size.
                    float n44 = 2;
                    float n45 = 2;
                    matrix3.setScale(n44, n45);

                    local3.drawBitmap(actrutatileRes, matrix3, null);
                    local3.save(31);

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
            // Version 2 has no row or column range check. The last column is 368 pixels wide and
            // the last row 16 pixels high. At row 2 and column 2 the tile ends at 1024+368 = 1392
            // and 1024+16 = 1040, exactly the panorama size.
            if ((tileVersion == 2) )
            {
                // Tiles in the last column or row are narrower than 512 pixels.
                int regionWidth = 512;
                int regionHeight = 512;
                if (column == 2) regionWidth = 368;
                if (row == 2) regionHeight = 16;
                Bitmap tmpBitmap = null;
                tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, regionWidth, regionHeight);
                String local5 = stationId + row + column + tileVersion;

                try {
                    TileCache.getInstance(this.context).putBitmap(local5, tmpBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap sharedBitmap = this.bitmapCache.get(stationId);
                if ((sharedBitmap != null) && (!sharedBitmap.isRecycled()))
                {
                    Canvas local6 = new Canvas(sharedBitmap);
                    local6.drawBitmap(tmpBitmap, column * 512, row * 512, null);
                    local6.save(31);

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

        // The decoded bitmap is recycled on every path after a successful decode.
        if((bitmap != null) && (!bitmap.isRecycled()))
        {
            bitmap.recycle();
        }
    }
}
