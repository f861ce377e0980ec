/*
 * Groups map markers into per-cell clusters for the visible region, using a point quadtree over
 * the QuadTreeNodeData list kept in the options. addItems and removeItems change the tree and
 * nodeByData under a class-wide lock. They then cancel pending work and queue a viewport refresh
 * on one background thread; buildClusters queues a full rebuild instead. A refresh projects the
 * visible bounds to geo units, cuts them into cells sized by zoom, and searches the tree for each
 * cell's items. Each cell becomes one averaged cluster marker or single-item markers. New markers
 * gather in toAddMap and stale ones in toRemoveMap, and both are then applied to the map and
 * clusterMap in one pass.
 */
package com.qualelin.api.maps.model;

import android.content.Context;
import android.os.RemoteException;
import android.util.LruCache;

import com.qualelin.api.mapcore.ClusterListener;
import com.qualelin.api.mapcore.MapEngine;
import com.qualelin.api.mapcore.MapView2;
import com.qualelin.api.mapcore.util.GeometryUtils;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.mapcore.DPoint;
import com.qualelin.mapcore.IPoint;
import com.qualelin.mapcore.MapProjection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ClusterManager {
    private Context context;
    private ClusterOptions options;
    private QuadTreeNode rootNode = null;
    /**
     * Markers now on the map, keyed by ClusterMarker.getKey(); each refresh compares against this
     * map.
     */
    private Map<String, ClusterMarker> clusterMap = new HashMap<>();
    /**
     * Per-refresh scratch maps: toAddMap collects markers to show, and toRemoveMap starts as a
     * copy of clusterMap and loses each key that a visible cell still produces.
     */
    private Map<String, ClusterMarker> toAddMap = new HashMap<>();
    private Map<String, ClusterMarker> toRemoveMap = new HashMap<>();
    /**
     * Records which tree node holds each item, so removeItems can drop an item from its node's
     * list without searching the tree; insert and buildTree fill it, and a rebuild clears it.
     */
    private Map<QuadTreeNodeData, QuadTreeNode> nodeByData = new HashMap<>();
    /**
     * Number of items a node holds before insert splits it; copied from the options.
     */
    private int nodeCapacity;
    private BoundingBox bounds;
    private MapView2 mapView;
    /**
     * Icon bitmaps shared with every ClusterMarker this manager creates.
     */
    private LruCache<Integer, BitmapDescriptor> bitmapCache;
    private double maxClusterLevel;

    public List<Future> futures = new ArrayList<>();
    /**
     * A single worker thread, so queued tasks run one at a time in submit order; futures holds the
     * ones cancelTasks can cancel.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Fewest items a cell needs to become a cluster; clusterCell raises values of 1 or less to 2.
     */
    private double minClusterNum;

    /**
     * Replaces the options and the values cached from them; it does not touch the tree or the
     * markers, and it queues no task.
     */
    public void updateOptions(ClusterOptions options) {
        this.options = options;
        this.nodeCapacity = this.options.nodeCapacity;
        this.maxClusterLevel = this.options.getMaxClusterLevel();
        this.minClusterNum = this.options.getMinClusterNum();
    }

    public ClusterManager(ClusterOptions options, MapView2 mapView) {
        this.options = options;
        this.mapView = mapView;

        // With null options no cache or context is created, and addItems and removeItems return at
        // once.
        if (this.options == null) return;

        this.nodeCapacity = this.options.nodeCapacity;
        this.maxClusterLevel = this.options.getMaxClusterLevel();
        // The cache counts entries because sizeOf is not overridden. entryRemoved runs on
        // eviction, removal and replacement, and each time recycles the old bitmap if it is still
        // live, so that bitmap cannot be drawn afterwards.
        bitmapCache = new LruCache<Integer, BitmapDescriptor>(80) {
            @Override
            protected void entryRemoved(boolean evicted, Integer key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
                recycleBitmap(evicted, key, oldValue, newValue);
            }

            protected void recycleBitmap(boolean evicted, Integer key, BitmapDescriptor oldValue, BitmapDescriptor newValue){
                if (oldValue.getBitmap() != null && !oldValue.getBitmap().isRecycled()) {
                    oldValue.getBitmap().recycle();
                }
            }
        };
        this.minClusterNum = options.getMinClusterNum();
        // Requires mapView to also be a MapEngine; otherwise this cast throws.
        this.context = ((MapEngine) mapView).getContext();
    }

    /**
     * Each item goes into the current tree. A null item makes insert throw; the exception is
     * printed and that item is skipped. The list is added to the options before any rebuild, so
     * the rebuilt bounds cover the new items.
     */
    public void addItems(List<QuadTreeNodeData> nodes) {
        synchronized (ClusterManager.class) {
            if (nodes == null || this.options == null) return;
            QuadTreeNode rootNode = this.rootNode;
            // If any item's insert fell outside the root bounds, the tree is rebuilt with bounds
            // taken from the whole list.
            boolean rebuildFlag = false;
            for (QuadTreeNodeData dataNode : nodes) {
                try {
                    rebuildFlag |= !insert(rootNode, dataNode);
                } catch (QualelinException e) {
                    e.printStackTrace();
                }
            }
            options.addQuadTreeNodeDataList(nodes);
            if (rebuildFlag) {
                rebuild(false);
            }
        }
        // This runs after the lock is released. Earlier queued refreshes are cancelled and a
        // running one is interrupted, since the new refresh redraws from the updated tree.
        cancelTasks();
        Future future = executor.submit(new ClusterTask(1));
        futures.add(future);
    }

    /**
     * Type 0 rebuilds the tree and fires builderFinish, type 1 recomputes the visible clusters,
     * and any other type does nothing. The work holds the same class-wide lock as the data
     * methods, so it never sees a tree half updated.
     */
    public class ClusterTask implements Runnable {

        private int taskType;

        public ClusterTask(int type) {
            this.taskType = type;
        }

        @Override
        public void run() {
            synchronized (ClusterManager.class) {
                try {
                    switch (taskType) {
                        case 0:
                            rebuild(true);
                            break;
                        case 1:
                            refreshViewport();
                            break;
                        default:
                            break;
                    }
                    // cancel(true) interrupts the worker; the sleep then throws, and the catch
                    // ends the task quietly.
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Operation 3 takes each marker off the map, and evicting the cache recycles every cached
     * bitmap. With options null, later addItems, removeItems and rebuilds return early until
     * updateOptions supplies options.
     */
    public void clear() {
        synchronized (ClusterManager.class) {
            for (String clusterId : clusterMap.keySet()) {
                ClusterMarker tempMarker = clusterMap.get(clusterId);
                tempMarker.operation = 3;
                tempMarker.update();
            }
            clusterMap.clear();
            bitmapCache.evictAll();
            rootNode = null;
            options = null;
        }
    }

    /**
     * Items the tree does not hold are skipped. A removed item only leaves its node's list; the
     * nodes and their bounds stay as they are.
     */
    public void removeItems(List<QuadTreeNodeData> nodes) {
        synchronized (ClusterManager.class) {
            if (nodes == null || this.options == null) return;
            for (QuadTreeNodeData node : nodes) {
                QuadTreeNode treeNode = nodeByData.get(node);
                if (treeNode == null) {
                    continue;
                }
                treeNode.items.remove(node);
                nodeByData.remove(node);
            }
            options.removeQuadTreeNodeDataList(nodes);
        }
        cancelTasks();
        Future future = executor.submit(new ClusterTask(1));
        futures.add(future);
    }

    /**
     * cancel(true) stops tasks still queued and interrupts one that is running; the list is then
     * emptied.
     */
    public void cancelTasks() {
        for (Future future : futures) {
            future.cancel(true);
        }
        futures.clear();
    }

    /**
     * Queues a full rebuild (type 0) from the options' list, which also calls builderFinish on the
     * listener.
     */
    public void buildClusters() {
        cancelTasks();
        Runnable runnable = new ClusterTask(0);
        executor.submit(runnable);
    }

    public void refreshClusters() {
        cancelTasks();
        Future future = executor.submit(new ClusterTask(1));
        futures.add(future);
    }

    /**
     * Finds the grid cells covering the visible region, rebuilds the marker set for each cell,
     * then applies the difference against clusterMap. A RemoteException from the map view is
     * printed and ends the pass.
     */
    private void refreshViewport() {

        System.currentTimeMillis();

        try {

            LatLngBounds latLngBounds = mapView.getProjection().getVisibleRegion().latLngBounds;
            double zoom = mapView.getZoomLevel();

            LatLng northeast = latLngBounds.northeast;
            LatLng southwest = latLngBounds.southwest;

            IPoint pNortheast = new IPoint();
            IPoint pSouthwest = new IPoint();

            MapProjection.lonlat2Geo(northeast.longitude, northeast.latitude, pNortheast);
            MapProjection.lonlat2Geo(southwest.longitude, southwest.latitude, pSouthwest);

            double mapWidth = mapView.getMapWidth();

            double width = pNortheast.x - pSouthwest.x;

            // Gives cells per geo unit: the map's pixels per geo unit divided by the cell size in
            // pixels. For example, a map 1080 pixels wide spanning 540000 geo units at zoom 12
            // (cell size 128) gives 1080 / 540000 / 128 = 1/64000, so each cell is 64000 geo
            // units, or 128 pixels, wide.
            double tileNum = mapWidth * 1.0 / width / getCellSize(zoom);

            LatLng np = latLngBounds.northeast;
            LatLng sp = latLngBounds.southwest;

            IPoint neBo = new IPoint();
            IPoint swBo = new IPoint();

            MapProjection.lonlat2Geo(np.longitude, np.latitude, neBo);
            MapProjection.lonlat2Geo(sp.longitude, sp.latitude, swBo);

            // These are the grid indices of the cells covering the view; east and south get +1
            // because the loops exclude them. If swBo.x * tileNum is 3.4 and neBo.x * tileNum is
            // 7.2, columns 3 to 7 are visited. Rows run from the northeast y to the southwest y.
            int west = (int) (swBo.x * tileNum);
            int east = (int) (neBo.x * tileNum) + 1;
            int north = (int) (neBo.y * tileNum);
            int south = (int) (swBo.y * tileNum) + 1;

            // Every current marker starts as a removal candidate; a cell that reproduces a shown
            // marker takes its key back out.
            toAddMap.clear();
            toRemoveMap.clear();
            toRemoveMap.putAll(clusterMap);


            for (int i = west; i < east; i++) {
                for (int j = north; j < south; j++) {
                    clusterCell(i, j, zoom, tileNum);
                }
            }

            swapVisibleClusters();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removals run before additions. When a hidden marker is replaced, both maps hold the same
     * key, and adding first would let the later clusterMap.remove drop the new marker.
     */
    private void swapVisibleClusters() throws RemoteException {
        // operation 3 removes the marker from the map, operation 1 adds it
        for (String key : toRemoveMap.keySet()) {
            ClusterMarker removeMarker = toRemoveMap.get(key);
            removeMarker.operation = 3;
            removeMarker.update();
            clusterMap.remove(removeMarker.getKey());
        }


        for (String key : toAddMap.keySet()) {
            ClusterMarker addMarker = toAddMap.get(key);
            addMarker.operation = 1;
            addMarker.update();
            clusterMap.put(addMarker.getKey(), addMarker);
        }
    }

    /**
     * Converts grid cell (x, y) back to a LatLngBounds, searches the tree for the items inside it,
     * and queues one cluster or one marker per item.
     */
    public void clusterCell(int x, int y, double zoom, double tileNum) {

        IPoint pRightTop = new IPoint();
        IPoint pLeftBottom = new IPoint();
        // Cell corners are in geo units and truncated to int. With cellSize 64000, cell (3, 5)
        // spans x from 192000 to 256000 and y from 320000 to 384000; the larger y is used for the
        // bottom corner.
        double left = x / tileNum;
        double cellSize = 1.0 / tileNum;
        pRightTop.x = (int) (left + cellSize);
        double top = y / tileNum;
        pRightTop.y = (int) top;
        pLeftBottom.x = (int) left;
        pLeftBottom.y = (int) (top + cellSize);

        DPoint leftBottom = new DPoint();
        DPoint rightTop = new DPoint();

        MapProjection.geo2LonLat(pLeftBottom.x, pLeftBottom.y, leftBottom);
        MapProjection.geo2LonLat(pRightTop.x, pRightTop.y, rightTop);

        LatLng rightTopLatLng =  new LatLng(rightTop.y,rightTop.x);
        LatLng leftBottomLatLng =  new LatLng(leftBottom.y,leftBottom.x);

        LatLngBounds neSw = new LatLngBounds(leftBottomLatLng,rightTopLatLng);

        //平均坐标
        latSum = 0;
        // The visitor writes these shared fields, so they must be zeroed before each cell's
        // search.
        lngSum = 0;
        pointCount = 0;

        List<QuadTreeNodeData> listItems = new ArrayList<>();
        BoundingBox box = GeometryUtils.toBoundingBox(neSw);
        collectInBox(rootNode, box, listItems, new PointVisitor() {
            @Override
            public void onPoint(QuadTreeNodeData point, double latitude, double longitude) {
                latSum += latitude;
                lngSum += longitude;
                pointCount++;
            }
        });

        int numItems = listItems.size();

        // An empty cell adds nothing, so any marker shown there stays in toRemoveMap and is
        // removed.
        if (numItems == 0) return;

        // Above maxClusterLevel every item gets its own marker, whatever the count.
        if (zoom > maxClusterLevel) {
            addUnclustered(listItems,x,y);
            return;
        }

        if (minClusterNum <= 1) minClusterNum = 2;

        // A cell with fewer items than minClusterNum also shows each item alone; with the minimum
        // of 2, a lone item never becomes a cluster.
        if (numItems < minClusterNum) {
            addUnclustered(listItems,x,y);
            return;
        }

        ClusterMarker clusterMarker = new ClusterMarker(this.mapView, this.bitmapCache);

        if (numItems == 1) {
            clusterMarker.position = listItems.get(0).getMarkerOptions().getPosition();
        }

        if (numItems > 1) {
            // This averages the positions the visitor saw, and items without marker options are
            // skipped. Two items at latitudes 10 and 12 give 11.
            clusterMarker.position = new LatLng(latSum / pointCount, lngSum / pointCount);
        }

        clusterMarker.items = listItems;
        clusterMarker.gridX = x;
        clusterMarker.gridY = y;
        addCluster(clusterMarker);
    }

    /**
     * Creates one single-item marker per item at its own position, each tagged with the same cell.
     * Each goes through addCluster, so a visible marker with the same key is kept.
     */
    public void addUnclustered(List<QuadTreeNodeData> listItems,int x,int y){
        for (QuadTreeNodeData item : listItems) {
            LatLng position = item.getMarkerOptions().getPosition();
            List<QuadTreeNodeData> items = new ArrayList<>();
            items.add(item);
            ClusterMarker clusterMarker = new ClusterMarker(this.mapView, this.bitmapCache);
            clusterMarker.position = position;
            clusterMarker.items = items;
            clusterMarker.gridX = x;
            clusterMarker.gridY = y;
            addCluster(clusterMarker);
        }
    }

    /**
     * Returns the cell edge in pixels for a zoom: 128 below 13, 64 below 15, 48 from 15 up to
     * below 20, and 128 again from 20. A larger cell means fewer, bigger clusters.
     */
    float getCellSize(double z){
        if (z < 13) return  128;
        else if (z < 15) return  64;
        else if (z < 18) return  48;
        else if (z < 20) return  48;
        else return  128;

    }

    /**
     * A key not shown yet, or shown by a hidden marker, is queued for adding. Otherwise the
     * visible marker stays and the new one is dropped, because its key is taken out of
     * toRemoveMap.
     */
    public void addCluster(ClusterMarker clusterMarker) {
        if (clusterMap.get(clusterMarker.getKey()) == null) {
            toAddMap.put(clusterMarker.getKey(), clusterMarker);
        } else if (clusterMap.get(clusterMarker.getKey()).marker.isVisible() == false) {
            toAddMap.put(clusterMarker.getKey(), clusterMarker);
        } else {
            toRemoveMap.remove(clusterMarker.getKey());
        }
    }

    /**
     * Items can sit in inner nodes as well as in leaves, so a node's own list is checked before
     * its children. A node whose bounds miss the box is pruned along with its subtree.
     */
    private void collectInBox(QuadTreeNode searchNode, BoundingBox bounds, List<QuadTreeNodeData> results, PointVisitor visitor) {
        if (searchNode == null || bounds == null || results == null) return;

        // no intersection
        if (!GeometryUtils.intersects(searchNode.bounds, bounds)) {
            return;
        }

        if (searchNode.items == null) return;
        // some nodes so search for items that intersect
        int len = searchNode.items.size();
        for (int i = 0; i < len; i++) {
            if (GeometryUtils.contains(bounds, searchNode.items.get(i))) {
                results.add(searchNode.items.get(i));
                if (visitor != null && searchNode.items.get(i).getMarkerOptions() != null) {
                    LatLng position = searchNode.items.get(i).getMarkerOptions().getPosition();
                    visitor.onPoint(searchNode.items.get(i), position.latitude, position.longitude);
                }

            }
        }

        // bail
        if (searchNode.topLeft == null) {
            // split sets all four children together, so a null topLeft means the node has none.
            return;
        }

        // collect intersecting children
        collectInBox(searchNode.topLeft, bounds, results, visitor);
        collectInBox(searchNode.bottomRight, bounds, results, visitor);
        collectInBox(searchNode.topRight, bounds, results, visitor);
        collectInBox(searchNode.bottomLeft, bounds, results, visitor);
    }

    /**
     * Recomputes the root bounds from every item in the options and builds the tree from scratch.
     * A null or empty list changes nothing and leaves any old tree in place. builderFinish fires
     * only for a first-time build, not for the rebuild that addItems triggers.
     */
    private void rebuild(boolean isFirstTime) {
        if (this.options == null) return;
        if (this.options.getQuadTreeNodeDataList() == null || this.options.getQuadTreeNodeDataList().size() == 0) {
            return;
        }
        this.bounds = GeometryUtils.boundingBoxOf(this.options.getQuadTreeNodeDataList());
        options.setBoundingBox(bounds);
        try {
            buildTree(this.options.getQuadTreeNodeDataList());
        } catch (QualelinException e) {
            e.printStackTrace();
        }
        ClusterListener callback = options.clusterListener;
        if (callback == null) {
            return;
        }
        if (isFirstTime) {
            callback.builderFinish();
        }
    }

    /**
     * Running sums filled by the visitor during one clusterCell search and read right after it.
     */
    int pointCount;
    double latSum = 0;
    double lngSum = 0;

    /**
     * Build a QuadTree
     */
    public void buildTree(List<QuadTreeNodeData> points) throws QualelinException {
        // Without bounds from rebuild, nothing is built. The first point seeds the root with the
        // full bounds, and the rest go through insert.
        if (this.bounds == null) return;
        this.rootNode = null;
        this.nodeByData.clear();
        int len = points.size();
        for (int i = 0; i < len; i++) {
            QuadTreeNodeData point = points.get(i);
            if (i == 0 && this.rootNode == null) {
                this.rootNode = new QuadTreeNode();
                this.rootNode.bounds = bounds;
                this.rootNode.items.add(point);
                this.nodeByData.put(point, this.rootNode);

            } else {
                insert(rootNode, point);
            }
        }
    }

    /**
     * Returns false when the item lies outside this node, or there is no node. A node takes up to
     * nodeCapacity items, then splits once, and the item goes to the first child that accepts it.
     */
    public boolean insert(QuadTreeNode quadTreeNode, QuadTreeNodeData item) throws QualelinException {

        if (item == null) {
            throw new QualelinException("QuadTreeNodeData is null");
        }
        // Before the first build there is no tree; the item then goes in with the rebuild.
        if (quadTreeNode == null || !GeometryUtils.contains(quadTreeNode.bounds, item)) {

            return false;
        }

        // Under capacity, the item stays in this node even if it already has children, which can
        // happen after removeItems shrinks the list.
        if (quadTreeNode.items.size() < this.nodeCapacity) {
            quadTreeNode.items.add(item);
            this.nodeByData.put(item, quadTreeNode);
            return true;
        }

        // A node splits only once, and later overflow reuses the same children. Items already in
        // the node are not pushed down.
        if (quadTreeNode.topLeft == null) {
            split(quadTreeNode);
        }

        if (insert(quadTreeNode.topLeft, item)) {
            return true;
        }
        if (insert(quadTreeNode.bottomRight, item)) {
            return true;
        }
        if (insert(quadTreeNode.topRight, item)) {
            return true;
        }
        if (insert(quadTreeNode.bottomLeft, item)) {
            return true;
        }
        return false;
    }

    /**
     * Halves the bounds at their midpoints into four children linked back to this node. Each child
     * takes one half of the x range and one half of the y range, so together they tile the parent.
     */
    private void split(QuadTreeNode node) {
        if (node == null) return;
        BoundingBox box = node.bounds;
        double xMid = (box.maxX + box.minX) / 2.0;
        double yMid = (box.maxY + box.minY) / 2.0;
        BoundingBox northWest = new BoundingBox(box.minX, box.minY, xMid, yMid);
        node.topLeft = new QuadTreeNode();
        node.topLeft.parent = node;
        node.topLeft.bounds = northWest;

        BoundingBox northEast = new BoundingBox(xMid, box.minY, box.maxX, yMid);
        node.bottomRight = new QuadTreeNode();
        node.bottomRight.parent = node;
        node.bottomRight.bounds = northEast;

        BoundingBox southWest = new BoundingBox(box.minX, yMid, xMid, box.maxY);
        node.topRight = new QuadTreeNode();
        node.topRight.parent = node;
        node.topRight.bounds = southWest;

        BoundingBox southEast = new BoundingBox(xMid, yMid, box.maxX, box.maxY);
        node.bottomLeft = new QuadTreeNode();
        node.bottomLeft.parent = node;
        node.bottomLeft.bounds = southEast;
    }
}
