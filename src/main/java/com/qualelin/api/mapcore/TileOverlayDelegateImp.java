/*
 * Draws a tile overlay on the map with OpenGL ES 1.x, taking tiles from a TileProvider through a
 * TileLoader that has memory and disk cache settings. startLoadTask runs a background TileLoadTask
 * that reads the view size and zoom. collectTiles then walks rings of tiles outward from the
 * centre tile, and onPostExecute passes the list to updateTiles, which keeps textures of tiles
 * that stay, releases the rest and asks the loader for missing bitmaps. Loaded bitmaps arrive
 * through Tile.setBitmap, and draw uploads them as textures and draws each loaded tile as a quad.
 * Released texture ids are queued on the overlay manager rather than deleted here.
 */
package com.qualelin.api.mapcore;

import android.graphics.Bitmap;

import com.qualelin.api.mapcore.util.BaseTask;
import com.qualelin.api.mapcore.util.CacheConfig;
import com.qualelin.api.mapcore.util.ErrorLogger;
import com.qualelin.api.mapcore.util.AppUtil2;
import com.qualelin.api.mapcore.util.LogUtil;
import com.qualelin.api.mapcore.util.TileCache;
import com.qualelin.api.mapcore.util.TileLoader;
import com.qualelin.api.mapcore.util.TileValidator;
import com.qualelin.api.maps.model.TileOverlayOptions;
import com.qualelin.api.maps.model.TileProvider;
import com.qualelin.mapcore.FPoint;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TileOverlayDelegateImp implements TileOverlayDelegate
{
    /**
     * When true, updateTiles passes tiles through TileValidator and a zoom check before keeping
     * them.
     */
    private boolean filterTiles = false;
    private MapView2 map;
    private OverlayManager overlayManager;
    /**
     * Defaults only; the constructor replaces both with the provider's tile size.
     */
    private int tileWidth = 256;
    private int tileHeight = 256;
    /**
     * Parsed from the generated name and stamped on every Tile as overlayId, so tiles with the
     * same x, y and zoom from two overlays are not equal.
     */
    private int overlayIndex = -1;
    private TileProvider tileProvider;
    /**
     * Shared by all instances: the first overlay is named TileOverlay1, the second TileOverlay2,
     * and so on.
     */
    private static int nameCounter = 0;
    /**
     * One texture-coordinate buffer is shared by every tile, since all tiles have the same size.
     */
    private FloatBuffer texCoordBuffer;
    /**
     * Iterators of a CopyOnWriteArrayList walk a snapshot, so draw is not disturbed when
     * updateTiles clears and refills the list.
     */
    private CopyOnWriteArrayList<Tile> tiles = new CopyOnWriteArrayList<Tile>();
    /**
     * While true, startLoadTask starts nothing.
     */
    private boolean paused = false;
    private TileLoadTask loadTask = null;
    private TileLoader tileLoader;
    private Float zIndex;
    private boolean visible;
    private String name = null;

    public TileOverlayDelegateImp(TileOverlayOptions options, OverlayManager manager)
    {
        this.overlayManager = manager;
        this.tileProvider = options.getTileProvider();
        this.tileWidth = this.tileProvider.getTileWidth();
        this.tileHeight = this.tileProvider.getTileHeight();
        int potWidth = AppUtil2.nextPowerOfTwo(this.tileWidth);
        int potHeight = AppUtil2.nextPowerOfTwo(this.tileHeight);
        // The texture coordinates cover only the tile's share of a power-of-two texture; if
        // potWidth were 256 for a 200-pixel tile, texRight would be 200 / 256 = 0.78125.
        float texRight = (float) this.tileWidth / potWidth;
        float texBottom = (float) this.tileHeight / potHeight;
        // The four pairs line up with the corners built in updateTileVertices: the first corner
        // gets (0, texBottom) and the last (0, 0).
        this.texCoordBuffer = AppUtil2.toFloatBuffer(new float[] { 0.0F, texBottom, texRight, texBottom, texRight, 0.0F, 0.0F, 0.0F });
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
        // getName creates the name on first use, and the overlay index on the next line is parsed
        // from it, so this call must come first.
        this.name = getName();
        this.map = this.overlayManager.getMap();
        // the overlay index is the numeric suffix of the generated name
        this.overlayIndex = Integer.valueOf(this.name.substring("TileOverlay".length()));
        CacheConfig.Params cacheParams = new CacheConfig.Params(this.overlayManager.getContext(), this.name);
        cacheParams.setMemoryCacheEnabled(options.getMemoryCacheEnabled());
        cacheParams.setDiskCacheEnabled(options.getDiskCacheEnabled());
        cacheParams.setMemCacheSize(options.getMemCacheSize());
        cacheParams.setDiskCacheSize(options.getDiskCacheSize());
        String diskCacheDir = options.getDiskCacheDir();
        // A null or empty directory leaves the cache directory at whatever CacheConfig.Params
        // chose.
        if ((diskCacheDir != null) && (!diskCacheDir.equals(""))) {
            cacheParams.setDiskCacheDir(diskCacheDir);
        }
        this.tileLoader = new TileLoader(this.overlayManager.getContext(), this.tileWidth, this.tileHeight);
        this.tileLoader.setTileProvider(this.tileProvider);
        this.tileLoader.setCacheParams(cacheParams);
        // The first load starts from the constructor, so the tile loader must be fully set up
        // before this call.
        startLoadTask(true);
    }

    public TileOverlayDelegateImp(TileOverlayOptions options, OverlayManager manager, boolean unused)
    {
        // The boolean is ignored; this behaves like the two-argument constructor.
        this(options, manager);
    }

    private static String nextOverlayName(String prefix)
    {
        nameCounter++;
        return prefix + nameCounter;
    }

    @Override
    public void destroy()
    {
        // A task that has already finished is left alone; only a running one is cancelled.
        if ((this.loadTask != null) && (this.loadTask.getStatus() == BaseTask.TaskStatus.RUNNING)) {
            this.loadTask.cancel(true);
        }
        Iterator iterator = this.tiles.iterator();
        while (iterator.hasNext())
        {
            Tile tile = (Tile)iterator.next();
            // Releasing each tile queues its texture for deletion and recycles any pending bitmap.
            tile.release();
        }
        this.tiles.clear();
        this.tileLoader.destroy();
        this.overlayManager.removeTileOverlay(this);
        // Requests a render so the map redraws without this overlay's tiles.
        this.map.requestRender(false);
    }

    @Override
    public void stopLoading()
    {
        // Stops only the tile loader; a running TileLoadTask is not cancelled.
        this.tileLoader.stop();
    }

    @Override
    public String getName()
    {
        // The name is fixed on first call, so every later call returns the same string.
        if (this.name == null) {
            this.name = nextOverlayName("TileOverlay");
        }
        return this.name;
    }

    @Override
    public void setZIndex(float zIndex)
    {
        this.zIndex = Float.valueOf(zIndex);
        this.overlayManager.requestRefresh();
    }

    @Override
    public float getZIndex()
    {
        return this.zIndex.floatValue();
    }

    @Override
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        this.map.requestRender(false);
        // Hiding keeps tiles and textures in place; showing again starts a fresh load with
        // clearFirst set.
        if (visible) {
            startLoadTask(true);
        }
    }

    @Override
    public boolean isVisible()
    {
        return this.visible;
    }

    @Override
    public boolean isSameAs(TileOverlayDelegate other)
    {
        // Two different instances count as the same overlay when their names match.
        if (equals(other)) {
            return true;
        }
        return other.getName().equals(getName());
    }

    @Override
    public int getIdentity()
    {
        // Object.hashCode is used because this class does not override it, so the value follows
        // object identity.
        return super.hashCode();
    }

    /**
     * Rebuilds the tile's quad in map coordinates from its geo origin. At zoom 18 unitsPerPixel is 4, so a
     * 256-pixel tile spans 1024 geo units. Zoom must be at most 20: Java masks a negative shift
     * count, so zoom 21 would give 1 << 31.
     */
    private boolean updateTileVertices(Tile tile)
    {
        // size of one tile pixel in map units at this zoom level
        int unitsPerPixel = 1 << (20 - tile.zoom);
        // geo2Map depends on the current projection, so the quad must be rebuilt whenever the
        // camera moves.
        MapProjection projection = this.map.getProjection();
        int width = this.tileWidth;
        int height = this.tileHeight;
        int originX = tile.origin.x;
        // The quad spans geo y from origin.y to origin.y + geoHeight, and bottomY is that far
        // edge.
        int bottomY = tile.origin.y + unitsPerPixel * height;
        int geoWidth = unitsPerPixel * width;

        int geoHeight = unitsPerPixel * height;
        float[] vertices = new float[12];
        FPoint corner1 = new FPoint();
        projection.geo2Map(originX, bottomY, corner1);
        FPoint corner2 = new FPoint();
        projection.geo2Map(originX + geoWidth, bottomY, corner2);
        FPoint corner3 = new FPoint();
        projection.geo2Map(originX + geoWidth, bottomY - geoHeight, corner3);
        FPoint corner4 = new FPoint();
        projection.geo2Map(originX, bottomY - geoHeight, corner4);
        // Corners run from (originX, bottomY) to the right, then up to origin.y, then
        // left; z is always 0.
        vertices[0] = corner1.x;
        vertices[1] = corner1.y;
        vertices[2] = 0.0F;
        vertices[3] = corner2.x;
        vertices[4] = corner2.y;
        vertices[5] = 0.0F;
        vertices[6] = corner3.x;
        vertices[7] = corner3.y;
        vertices[8] = 0.0F;
        vertices[9] = corner4.x;
        vertices[10] = corner4.y;
        vertices[11] = 0.0F;
        // The first call allocates a buffer; later calls pass the old buffer to toFloatBuffer and
        // store whatever it returns.
        if (tile.vertexBuffer == null) {
            tile.vertexBuffer = AppUtil2.toFloatBuffer(vertices);
        } else {
            tile.vertexBuffer = AppUtil2.toFloatBuffer(vertices, tile.vertexBuffer);
        }
        return true;
    }

    private void drawTexture(GL10 gl, int textureId, FloatBuffer vertices, FloatBuffer texCoords)
    {
        // A tile without a vertex buffer, or a missing shared texture-coordinate buffer, is
        // skipped and no GL state is touched.
        if ((vertices == null) || (texCoords == null)) {
            return;
        }
        gl.glEnable(GL10.GL_BLEND);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // With GL_MODULATE and opaque white, the texture's colours pass through unchanged, and its
        // alpha drives the SRC_ALPHA blend.
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        // Four vertices as a triangle fan draw the tile's rectangle as two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        // Client arrays, texturing and blending are switched off after each tile, so the state set
        // above does not outlast this call.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void draw(GL10 gl)
    {
        if ((this.tiles == null) || (this.tiles.size() == 0)) {
            return;
        }
        Iterator iterator = this.tiles.iterator();
        // Each tile first has any pending bitmap uploaded, then it is drawn if it has a texture.
        while (iterator.hasNext()) {
            Tile tile = (Tile)iterator.next();
            if (!tile.loaded) {
                try
                {
                    IPoint origin = tile.origin;
                    if ((tile.bitmap != null) && (!tile.bitmap.isRecycled()) && (origin != null))
                    {
                        // The upload happens on the GL thread inside draw; setBitmap only stores
                        // the resized bitmap.
                        tile.textureId = AppUtil2.loadTexture(gl, tile.bitmap);
                        if (tile.textureId != 0) {
                            tile.loaded = true;
                        }
                        // The bitmap reference is dropped even when the upload returned id 0, so
                        // such a tile stays unloaded until setBitmap supplies a new bitmap.
                        tile.bitmap = null;
                    }
                }
                catch (Throwable throwable)
                {
                    // A failure is logged and the loop continues with the next tile.
                    ErrorLogger.logThrowable(throwable, "TileOverlayDelegateImp", "drawTiles");
                    LogUtil.write("TileOverlayDelegateImp", throwable.toString(), 112);
                }
            }
            if (tile.loaded)
            {
                // Vertices are recomputed every frame from the geo origin, so loaded tiles follow
                // the current projection.
                updateTileVertices(tile);
                drawTexture(gl, tile.textureId, tile.vertexBuffer, this.texCoordBuffer);
            }
        }
    }

    /**
     * Returns tiles for the given zoom that cover a width x height window. minX/maxX and minY/maxY end
     * up as the min/max geo x and y of the four projected screen corners.
     */
    private ArrayList<Tile> collectTiles(int zoom, int width, int height)
    {
        MapProjection projection = this.map.getProjection();
        FPoint mapPoint = new FPoint();
        IPoint geoPoint = new IPoint();
        IPoint center = new IPoint();
        projection.win2Map(0, 0, mapPoint);
        projection.map2Geo(mapPoint.x, mapPoint.y, geoPoint);
        // The first corner seeds the bounds; min against Integer.MAX_VALUE just yields that
        // corner, while max against 0 keeps maxX and maxY at least 0.
        int minX = Math.min(Integer.MAX_VALUE, geoPoint.x);
        int maxX = Math.max(0, geoPoint.x);
        int minY = Math.min(Integer.MAX_VALUE, geoPoint.y);
        int maxY = Math.max(0, geoPoint.y);
        projection.win2Map(width, 0, mapPoint);
        projection.map2Geo(mapPoint.x, mapPoint.y, geoPoint);
        minX = Math.min(minX, geoPoint.x);
        maxX = Math.max(maxX, geoPoint.x);
        minY = Math.min(minY, geoPoint.y);
        maxY = Math.max(maxY, geoPoint.y);

        projection.win2Map(0, height, mapPoint);
        projection.map2Geo(mapPoint.x, mapPoint.y, geoPoint);
        minX = Math.min(minX, geoPoint.x);
        maxX = Math.max(maxX, geoPoint.x);
        minY = Math.min(minY, geoPoint.y);
        maxY = Math.max(maxY, geoPoint.y);

        projection.win2Map(width, height, mapPoint);
        projection.map2Geo(mapPoint.x, mapPoint.y, geoPoint);
        minX = Math.min(minX, geoPoint.x);
        maxX = Math.max(maxX, geoPoint.x);
        minY = Math.min(minY, geoPoint.y);
        maxY = Math.max(maxY, geoPoint.y);

        // The lower bounds are widened by one tile because the tests below check only a tile's
        // origin. At zoom 18 with 256-pixel tiles, unitsPerPixel is 4, so the bounds move 1024 geo
        // units.
        int zoomShift = 20 - zoom;
        int unitsPerPixel = 1 << zoomShift;
        int widenedMinX = minX - this.tileWidth * unitsPerPixel;
        int widenedMinY = minY - unitsPerPixel * this.tileHeight;

        projection.getGeoCenter(center);
        // Geo coordinates are shifted down to zoom pixels and divided by the tile size. For
        // center.x 5,000,000 at zoom 18: 5,000,000 >> 2 = 1,250,000, and 1,250,000 / 256 = 4882.
        int centerTileX = (center.x >> zoomShift);
        centerTileX /= this.tileWidth;
        int centerTileY = center.y >> zoomShift;
        centerTileY /= this.tileHeight;

        // Converts the tile index back to the geo origin of that tile; tile 4882 at zoom 18 starts
        // at (4882 << 2) * 256 = 4,999,168.
        int centerOriginX = (centerTileX << zoomShift) * this.tileWidth;
        int centerOriginY = (centerTileY << zoomShift) * this.tileHeight;
        // The centre tile is always included, without the visibility test the ring tiles must
        // pass.
        Tile tile = new Tile(centerTileX, centerTileY, zoom, this.overlayIndex);
        tile.origin = new IPoint(centerOriginX, centerOriginY);
        updateTileVertices(tile);
        ArrayList<Tile> result = new ArrayList<Tile>();
        result.add(tile);
        boolean isExist = false;
        int ring = 1;
        int i8;
        int upperRow ;
        int i10 ;
        int i11 ;
        IPoint upLeftGeo;
        IPoint downLeftGeo;
        IPoint rightUpGeo;
        IPoint leftUpGeo;
        // walk rings of tiles around the center tile until a ring adds no visible tile
        while (ring > 0) {
            // Ring r first covers the full rows centerTileY + r and centerTileY - r, from column centerTileX - r to centerTileX + r.
            i8 = centerTileX - ring;
            // Reset for each ring; a ring that adds no tile ends the walk.
            isExist = false;
            while (i8 <= centerTileX + ring) {
                upperRow = centerTileY + ring;
                i10 = i8 << zoomShift;
                i11 = upperRow << zoomShift;
                upLeftGeo = new IPoint(this.tileWidth * i10, this.tileHeight * i11);
                // A tile is kept when its origin lies strictly inside the widened visible bounds;
                // a tile touching the view only past maxX or maxY is not added.
                if ((upLeftGeo.x < maxX) && (upLeftGeo.x > widenedMinX) && (upLeftGeo.y < maxY) && (upLeftGeo.y > widenedMinY)) {
                    isExist = true;
                    Tile ringTile = new Tile(i8, upperRow, zoom, this.overlayIndex);
                    ringTile.origin = upLeftGeo;
                    updateTileVertices(ringTile);
                    result.add(ringTile);
                }
                // Same column, mirrored row below the centre.
                int lowerRow = centerTileY - ring;
                downLeftGeo = new IPoint(this.tileWidth * i10, this.tileHeight * (lowerRow << zoomShift));
                if ((downLeftGeo.x < maxX) && (downLeftGeo.x > widenedMinX) && (downLeftGeo.y < maxY) && (downLeftGeo.y > widenedMinY)) {
                    isExist = true;
                    Tile ringTile = new Tile(i8, lowerRow, zoom, this.overlayIndex);
                    ringTile.origin = downLeftGeo;
                    updateTileVertices(ringTile);
                    result.add(ringTile);
                }
                i8++;
            }
            upperRow = centerTileY + ring;
            i10 = centerTileX + ring;
            int sideStopRow = centerTileY - ring;
            int sideStartRow = upperRow - 1;
            i11 = sideStartRow;
            // Side columns centerTileX + r and centerTileX - r cover only the rows strictly between the ring's top
            // and bottom rows. The corners were already added by the row loop, so no tile is added
            // twice.
            while (i11 > sideStopRow) {
                i8 = i11 << zoomShift;
                rightUpGeo = new IPoint((i10 << zoomShift) * this.tileWidth, this.tileHeight * i8);
                leftUpGeo = new IPoint(((centerTileX - ring) << zoomShift) * this.tileWidth, this.tileHeight * i8);
                if ((rightUpGeo.x < maxX) && (rightUpGeo.x > widenedMinX) && (rightUpGeo.y < maxY) && (rightUpGeo.y > widenedMinY)) {
                    isExist = true;
                    Tile ringTile = new Tile(i10, i11, zoom, this.overlayIndex);
                    ringTile.origin = rightUpGeo;
                    updateTileVertices(ringTile);
                    result.add(ringTile);
                }

                if ((leftUpGeo.x < maxX) && (leftUpGeo.x > widenedMinX) && (leftUpGeo.y < maxY) && (leftUpGeo.y > widenedMinY))
                {
                    isExist = true;
                    Tile ringTile = new Tile((centerTileX - ring), i11, zoom, this.overlayIndex);
                    ringTile.origin = leftUpGeo;
                    updateTileVertices(ringTile);
                    result.add(ringTile);
                }
                i11--;
            }
            // Each ring r checks 8r positions, 6 + 2 = 8 for ring 1. The walk stops at the first
            // ring that yields nothing, so a ring beyond a gap is never reached.
            if (!isExist) {
                break;
            }
            ring++;
        }
        return result;
    }

    /**
     * Replaces the current tile set with newTiles. Returns false for a null list, an out-of-range
     * zoom or an empty list.
     */
    private boolean updateTiles(List<Tile> newTiles,int zoomLevel, boolean clearFirst)
    {
        // Old tiles are matched against the new list first, then the list is rebuilt from
        // newTiles.
        Iterator iterator;
        if (newTiles == null) {
            return false;
        }
        if (this.tiles == null) {
            return false;
        }
        iterator = this.tiles.iterator();
        while (iterator.hasNext())
        {
            Tile oldTile = (Tile)iterator.next();
            boolean found = false;
            Iterator newIterator = newTiles.iterator();
            while (newIterator.hasNext())
            {
                Tile candidate = (Tile)newIterator.next();
                // Only an old tile that is equal to a new one and already has a texture passes its
                // texture on; an equal but unloaded old tile is released.
                if (!(oldTile.equals(candidate)) || (!oldTile.loaded)) {
                    continue;
                }
                // The texture moves to the new Tile object, and the old object is not released, so
                // that texture is not queued for deletion.
                candidate.loaded = oldTile.loaded;
                candidate.textureId = oldTile.textureId;
                found = true;
                break;
            }
            if (!found) {
                // Releasing queues the texture for deletion and frees the tile's buffers and
                // bitmap.
                oldTile.release();
            }
        }
        // The list is cleared before the zoom check, so an out-of-range zoom leaves the overlay
        // with no tiles.
        this.tiles.clear();
        // The float zoom limits are truncated by the casts before comparison.
        if (zoomLevel > (int) this.map.getMaxZoomLevel() || zoomLevel < (int) this.map.getMinZoomLevel()) {
            return false;
        }
        int size = newTiles.size();
        if (size <= 0) {
            return false;
        }
        for (int i = 0; i < size; ++i) {
            Tile newTile = newTiles.get(i);
            if (newTile == null) {
                continue;
            }
            // With filtering on, tiles below zoom 10 and tiles for which TileValidator.isInRange
            // returns true are skipped; all other tiles are kept and loaded as in the unfiltered
            // branch.
            if (this.filterTiles) {
                if (newTile.zoom < 10) {
                } else if (TileValidator.isInRange(newTile.tileX, newTile.tileY, newTile.zoom)) {
                } else {
                    this.tiles.add(newTile);
                    if (!(newTile.loaded)) {
                        // Tiles that carried over a texture are not requested again.
                        this.tileLoader.loadTile(clearFirst, newTile);
                    }
                }
            } else {
                this.tiles.add(newTile);
                if (!(newTile.loaded)) {
                    this.tileLoader.loadTile(clearFirst, newTile);
                }
            }
        }
        // Returns true even when every tile was filtered out or null; the only caller ignores the
        // result.
        return true;
    }

    @Override
    public void startLoadTask(boolean clearFirst)
    {
        // Paused overlays keep their current tiles and start no new collection.
        if (this.paused) {
            return;
        }
        // A running task is cancelled before a new one starts, so that the latest request is the
        // one that runs.
        if ((this.loadTask != null) && (this.loadTask.getStatus() == BaseTask.TaskStatus.RUNNING)) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new TileLoadTask(clearFirst);
        this.loadTask.execute(new MapView2[] { this.map });
    }

    /**
     * Collects tiles off the UI path in doInBackground and applies them in onPostExecute.
     */
    class TileLoadTask extends BaseTask<MapView2, Void, List<Tile>>
    {
        private boolean clearFirst;
        /**
         * Stored while collecting so that updateTiles checks the zoom the tiles were built for,
         * not a later one.
         */
        private int loadZoom;

        public TileLoadTask(boolean clearFirst)
        {
            this.clearFirst = clearFirst;
        }

        @Override
        protected List<Tile> doInBackground(MapView2[] maps)
        {
            int viewWidth = 0;
            int viewHeight = 0;
            try
            {
                // viewWidth is set only after all three reads succeed, so any failure leaves it 0
                // and the task returns null.
                int width = maps[0].getWidth();
                viewHeight= maps[0].getHeight();
                this.loadZoom = (int)maps[0].getZoomLevel();
                viewWidth = width;
            }
            catch (Throwable throwable)
            {
                viewHeight = 0;
            }
            // A view that has no size yet yields no tiles.
            if ((viewWidth > 0) && (viewHeight > 0))
            {
                List collected;

                collected = TileOverlayDelegateImp.this.collectTiles(this.loadZoom, viewWidth, viewHeight);
                return collected;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Tile> tileList)
        {
            // A null or empty result leaves the current tiles untouched.
            if (tileList == null) {
                return;
            }
            int tileCount = tileList.size();
            if (tileCount <= 0) {
                return;
            }
            TileOverlayDelegateImp.this.updateTiles(tileList, this.loadZoom, this.clearFirst);
            // updateTiles has already copied the tiles into the overlay's own list, so clearing
            // the list passed in does not remove them.
            tileList.clear();
        }
    }

    @Override
    public void resume()
    {
        // Resuming also clears the loader's paused state but not this overlay's paused field, so
        // setPaused(true) still blocks new load tasks.
        this.tileLoader.setPaused(false);
        this.tileLoader.setActive(true);
        this.tileLoader.start();
    }

    @Override
    public void pause()
    {
        // Only deactivates the loader; startLoadTask still runs.
        this.tileLoader.setActive(false);
    }

    @Override
    public void setPaused(boolean paused)
    {
        // The loader is told only when the value actually changes.
        if (this.paused != paused)
        {
            this.paused = paused;
            this.tileLoader.setPaused(paused);
        }
    }

    /**
     * Tile identity is x, y, zoom and overlay id; updateTiles relies on this equality to carry
     * textures from one tile set to the next.
     */
    public class Tile
            implements Cloneable
    {
        /**
         * Geo corner from which updateTileVertices builds the quad; draw does not upload a bitmap
         * while it is null.
         */
        public IPoint origin;
        public int textureId = 0;
        /**
         * Set only by draw after a texture upload returns a non-zero id; release resets it.
         */
        public boolean loaded = false;
        public FloatBuffer vertexBuffer = null;
        /**
         * Resized bitmap waiting for upload; setBitmap sets it and draw clears it.
         */
        public Bitmap bitmap = null;
        public TileCache.LoadTask loadingTile = null;
        /**
         * Counts reload requests from setBitmap; after 3, a failing tile is no longer requested.
         */
        public int failCount = 0;
        public int tileX;
        public int tileY;
        public int zoom;
        public int overlayId;

        public Tile(int x, int y, int z, int overlayId)
        {
            this.tileX = x;
            this.tileY = y;
            this.zoom = z;
            this.overlayId = overlayId;
        }

        @Override
        public boolean equals(Object other)
        {
            boolean isEqual = true;
            if (this == other) {
                return true;
            }
            if (!(other instanceof TileOverlayDelegateImp.Tile)) {
                return false;
            }
            TileOverlayDelegateImp.Tile other_Tile = (TileOverlayDelegateImp.Tile)other;
            if (this.tileX != other_Tile.tileX) {
                return false;
            }
            if (this.tileY != other_Tile.tileY) {
                return false;
            }
            if (this.zoom != other_Tile.zoom) {
                return false;
            }
            if (this.overlayId != other_Tile.overlayId) {
                return false;
            }
            return isEqual;
        }

        @Override
        public int hashCode()
        {
            // Consistent with equals because it uses the same four fields; tile (2, 3, 18, 1)
            // hashes to 14 + 33 + 234 + 1 = 282.
            return this.tileX * 7 + this.tileY * 11 + this.zoom * 13 + this.overlayId;
        }

        @Override
        public String toString()
        {
            // For example "2-3-18-1".
            return this.tileX + "-" + this.tileY + "-" + this.zoom + "-" + this.overlayId;
        }

        public void setBitmap(Bitmap bitmap)
        {
            // A usable bitmap is resized and stored; a null or recycled one counts as a failure
            // and is retried.
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                try
                {
                    this.loadingTile = null;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int potWidth = AppUtil2.nextPowerOfTwo(width);
                    int potHeight = AppUtil2.nextPowerOfTwo(height);
                    // The stored bitmap has power-of-two dimensions, which the shared texture
                    // coordinates assume.
                    this.bitmap = AppUtil2.resizeBitmap(bitmap, potWidth, potHeight);
                    // Requests a render so that draw runs and uploads the new bitmap.
                    TileOverlayDelegateImp.this.map.requestRender(false);
                }
                catch (Throwable throwable)
                {
                    ErrorLogger.logThrowable(throwable, "TileOverlayDelegateImp", "setBitmap");
                    throwable.printStackTrace();
                    // failCount goes up after each retry request, so a tile gets at most three
                    // retries from this method.
                    if (this.failCount < 3) {
                        TileOverlayDelegateImp.this.tileLoader.loadTile(true, this);
                        this.failCount += 1;
                    }
                }
            } else if (this.failCount < 3) {
                TileOverlayDelegateImp.this.tileLoader.loadTile(true, this);
                this.failCount += 1;
            }
            // The incoming bitmap is recycled in every case, so callers must not use it after this
            // call.
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }

        public void release()
        {
            // Handed to TileCache first, before the tile's fields are reset.
            TileCache.release(this);
            if (this.loaded) {
                // Only a loaded tile has a texture; its id is queued on the manager instead of
                // deleted here.
                TileOverlayDelegateImp.this.overlayManager.texturesToDelete.add(Integer.valueOf(this.textureId));
            }
            this.loaded = false;
            this.textureId = 0;
            if ((this.bitmap != null) && (!this.bitmap.isRecycled())) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
            if (this.vertexBuffer != null) {
                ((Buffer) this.vertexBuffer).clear();
            }
            // Dropping the buffer makes the next updateTileVertices allocate a new one.
            this.vertexBuffer = null;
            this.loadingTile = null;
        }
    }
}
