/*
 * Displays one camera's image of a station as a bitmap assembled from cached tiles, drawn over the
 * inherited TouchImageView output. setDataSource must run first: it stores the Handler and derives
 * stationId, the key shared by the bitmap cache, the tile cache and onDraw. requestBaseTile builds
 * a 1392x1040 composite from tile "<stationId>-1-1", and the zoom loaders then paint finer tiles
 * onto that same cached bitmap through applyTile. Tiles absent from the tile cache are requested
 * by Handler messages: what 1 for the base tile, and what 2 with a row/col/zoom Bundle for the
 * others.
 */
package com.qualelin.streetview.dmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import com.qualelin.streetview.cache.TileCache;
import com.qualelin.streetview.moudle.Camera2;
import com.qualelin.streetview.moudle.StationInfoEx;

/**
 * 单目图自定义View
 */
public class DMImgView extends TouchImageView {
    /**
     * camera and panorama come from setDataSource and are read again by the tile loaders to
     * rebuild stationId.
     */
    private Camera2 camera;
    private StationInfoEx panorama;
    private TaskExecutor executor = null;
    /**
     * Key for bitmapCache and prefix of every tile name; it stays null until setDataSource sees
     * both a camera and a panorama.
     */
    private String stationId = null;
    /**
     * While this is null, requestBaseTile and both zoom loaders return without doing any work.
     */
    private Handler handler;
    private boolean live = false;
    private Object lock = new Object();
    private BitmapCache bitmapCache = null;
    private TileCache tileCache = null;
    private Context context;

    /**
     * This constructor sets up both caches and the zoom listener; the three-argument form sets
     * context, executor and both caches.
     */
    public DMImgView(Context context) {
        super(context);
        this.context = context;
        executor = TaskExecutor.getInstance();
        bitmapCache = BitmapCache.getInstance();
        tileCache = TileCache.getInstance(context);

        this.setOnZoomClick(new OnZoomClickListener() {

            @Override
            public void onZoomClick(float zoom) {
                // Only an exact zoom of 3.0 starts the 3x3 zoom-2 load; other values do nothing
                // here.
                if (zoom == 3.0f) {
                    loadZoomTwoTiles();
                }
            }
        });


    }

    public DMImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        executor = TaskExecutor.getInstance();
        bitmapCache = BitmapCache.getInstance();
        tileCache = TileCache.getInstance(context);
    }

    /**
     * 根据横纵坐标将瓦片偏移到相应的位置
     */
    public Bitmap offsetTile(int zoom, Bitmap bitmap, int row, int col) {
        // Returns a new ARGB_8888 bitmap the size of the input plus the offset, with the input
        // drawn at (col*512, row*512), and recycles the input. For row 1, col 0 the copy starts
        // 512 px down. zoom is not read.
        Bitmap returnBitmap = null;
        float left = col * 512;
        float top = row * 512;
        returnBitmap = Bitmap.createBitmap(bitmap.getWidth() + col * 512, bitmap.getHeight() + row * 512, Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(returnBitmap);
        cas.drawBitmap(bitmap, left, top, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return returnBitmap;

    }

    /**
     * 加载底图瓦片
     */
    public void requestBaseTile() {
        if (handler == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A cached composite skips all building and leaves only the redraw below.
                Bitmap bm = bitmapCache.get(stationId);
                if (bm == null) {
                    String tileName = stationId + "-" + 1 + "-" + 1;
                    // Without the base tile, the handler is asked for it with what 1 and obj
                    // stationId, and this run builds no composite.
                    if (!tileCache.contains(tileName)) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = stationId;
                        message.sendToTarget();
                    } else {
                        // The composite is a fixed 1392x1040 canvas with the base tile copied to
                        // its top-left corner; it is cached under stationId and the tile bitmap is
                        // then recycled. If tileCache.get returns null, the blank bitmap is not
                        // cached.
                        bm = Bitmap.createBitmap(1392, 1040, Bitmap.Config.ARGB_8888);
                        Bitmap baseBitmap = tileCache.get(tileName);
                        if (baseBitmap != null) {
                            Canvas canvas = new Canvas(bm);
                            canvas.drawBitmap(baseBitmap, 0, 0, null);
                            canvas.save(Canvas.ALL_SAVE_FLAG);
                            bitmapCache.put(stationId, bm);
                            if (!baseBitmap.isRecycled()) {
                                baseBitmap.recycle();
                            }
                        }
                    }
                }
                // Runs on the executor thread, hence postInvalidate rather than invalidate.
                postInvalidate();
            }
        });
    }

    /**
     * 应用这个瓦片
     */
    public void applyTile(Bitmap b, int zoom, int row, int col) {
        // Tiles are painted onto the cached composite in place. With no composite for stationId
        // the call does nothing, and b is left unrecycled.
        Bitmap bitmap = bitmapCache.get(stationId);
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                return;
            }
            try {
                Canvas canvas = new Canvas(bitmap);
                if (zoom == 1) {
                    // Zoom 1: the tile is shifted by offsetTile and the result is scaled by 2, so
                    // each 512-pixel step becomes 1024. The tile at row 1, col 0 therefore lands
                    // 1024 px down at twice its size.
                    Bitmap returnBitmap = offsetTile(zoom, b, row, col);
                    Matrix matrix = new Matrix();
                    matrix.setScale(2, 2);
                    canvas.drawBitmap(returnBitmap, matrix, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    postInvalidate();
                    if (!returnBitmap.isRecycled()) {
                        returnBitmap.recycle();
                    }
                }
                if (zoom == 2) {
                    // Zoom 2: tiles are drawn unscaled on a 512-pixel grid, so row 2, col 1 lands
                    // at (512, 1024).
                    float tx = col * 512;
                    float ty = row * 512;
                    canvas.drawBitmap(b, tx, ty, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    postInvalidate();
                }
                // b is recycled after either path, and also for any other zoom value, so callers
                // must not reuse a tile passed here.
                if (!b.isRecycled()) {
                    b.recycle();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置数据源
     */
    public void setDataSource(StationHolder holder, Handler handler) {
        // The handler is stored even when camera or panorama is null; in that case stationId keeps
        // its previous value.
        this.handler = handler;
        camera = holder.getCamera();
        panorama = holder.getPanorama();
        if (camera == null || panorama == null)
            return;
        String cameraNo = camera.getCameraNo();
        String panoId = panorama.getStationId();
        // The panorama id needs at least three dash-separated parts, and its middle part is
        // replaced by the camera number: id a-b-c with camera 3 gives a-3-c. Fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] split = panoId.split("-");
        stationId = split[0] + "-" + cameraNo + "-" + split[2];
    }


    /**
     * 在ID相同的情况下重新绘制图片
     */
    public void refreshIfCurrent(String id) {
        if (id == null) {
            return;
        }
        if (id.equals(stationId)) {
            postInvalidate();
        }
    }

    /**
     * 加载层级为1的瓦片
     */
    public void loadZoomOneTiles() {
        if (handler == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String tileName = stationId + "-" + 1 + "-" + 1;
                // Zoom-1 tiles are loaded only once the base tile exists in the tile cache.
                if (!tileCache.contains(tileName)) {
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    //根据序号确定横纵坐标
                    int row = (i & 2) >> 1;
                    // Index bits give the 2x2 grid: i=0 is (0,0), 1 is (0,1), 2 is (1,0) and 3 is
                    // (1,1).
                    int col = i & 1;
                    if (camera == null)
                        return;
                    if (panorama == null)
                        return;
                    String cameraNo = camera.getCameraNo();
                    String panoId = panorama.getStationId();
                    String[] split = panoId.split("-");
                    // stationId is recomputed from camera and panorama for every tile, the same
                    // way setDataSource derives it.
                    stationId = split[0] + "-" + cameraNo + "-" + split[2];
                    // Numbers are appended without separators, so stationId a-3-c at row 1, col 0
                    // gives tile id a-3-c101, while the base tile name uses dashes.
                    String tileid = stationId + row + col + 1;
                    if (tileCache.contains(tileid)) {
                        Bitmap tile = tileCache.get(tileid);
                        applyTile(tile, 1, row, col);
                    } else {
                        // Missing tiles are requested with what 2 and a Bundle holding row, col,
                        // zoom, face (the loop index) and stationId.
                        Bundle bundle = new Bundle();
                        bundle.putInt("row", row);
                        bundle.putInt("col", col);
                        bundle.putInt("zoom", 1);
                        bundle.putInt("face", i);
                        bundle.putString("stationId", stationId);
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 加载层级为2的瓦片
     */
    public void loadZoomTwoTiles() {
        if (handler == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String tileName = stationId + "-" + 1 + "-" + 1;
                if (!tileCache.contains(tileName)) {
                    return;
                }
                // Zoom 2 walks a 3x3 grid of 512-pixel tiles row by row, with ids such as a-3-c212
                // for row 2, col 1.
                for (int i = 0; i < 3; i++) {
                    int row = i % 3;
                    for (int j = 0; j < 3; j++) {
                        int col = j % 3;
                        if (camera == null)
                            return;
                        if (panorama == null)
                            return;
                        String cameraNo = camera.getCameraNo();
                        String panoId = panorama.getStationId();
                        String[] split = panoId.split("-");
                        stationId = split[0] + "-" + cameraNo + "-" + split[2];
                        String tileid = stationId + row + col + 2;
                        if (!tileCache.contains(tileid)) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("row", row);
                            bundle.putInt("col", col);
                            bundle.putInt("zoom", 2);
                            // Here face carries the row index i, not a per-tile number.
                            bundle.putInt("face", i);
                            bundle.putString("stationId", stationId);
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.setData(bundle);
                            msg.sendToTarget();
                        } else {
                            synchronized (this) {
                                Bitmap tile = TileCache.getInstance(context).get(tileid);
                                applyTile(tile, 2, row, col);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 垃圾回收
     */
    public void collectGarbage() {
        // System.gc is only a request, which the runtime may ignore.
        System.gc();
    }

    /**
     * ZoomOut
     */
    public void zoomOut() {
        // The current zoom is truncated before stepping, so 2.7 zooms in to 3 and out to 1.
        // Results stay within 1 to 3.
        int zoom = (int) this.getCurrentZoom();
        setZoom(zoom > 1 ? zoom - 1 : 1);
    }

    /**
     * ZoomIn
     */
    public void zoomIn() {
        int zoom = (int) this.getCurrentZoom();
        setZoom(zoom < 3 ? zoom + 1 : 3);
    }

    /**
     * 获取ID
     */
    public String getStationId() {
        return stationId;
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Failures in the inherited drawing are printed and do not stop the composite from
            // being drawn below.
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cached composite for stationId is drawn through matrix with SRC_ATOP, so it appears
        // only where the canvas already has content.
        Bitmap bitmap = bitmapCache.get(stationId);
        if (bitmap == null)
            return;
        if (bitmap.isRecycled()) {
            return;
        }
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
