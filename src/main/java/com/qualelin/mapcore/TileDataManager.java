/*
 * Tracks, per data type, the grid names the map core asks for and turns them into background
 * loads. updateData rebuilds the request list for a type and calls requestData. requestData skips
 * grids whose request key is already in taskQueue, feeds type 4 grids straight from TileCache when
 * cached bytes exist, and bundles the rest into a GridDataLoader handed to DataLoadThread.
 * startLoading must run before any grid is queued, because it creates taskQueue and the thread.
 * The map core fills the pending lists through fillGridLists, and hasPendingData and containsName
 * read them, all under lock.
 */
package com.qualelin.mapcore;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public abstract class TileDataManager
        implements MapCallback, MapDataCallback
{
    /**
     * Request lists, one per data type, rebuilt by updateData; getListByType maps type numbers to
     * them.
     */
    private ArrayList<GridData> zeroList;
    private ArrayList<GridData> oneList;
    private ArrayList<GridData> sevenList;
    private ArrayList<GridData> eightList;
    private ArrayList<GridData> nineList;
    private ArrayList<GridData> tenList;
    private ArrayList<GridData> fourList;
    private ArrayList<GridData> threeList;
    /**
     * Pending lists handed to the map core in fillGridLists; types 5 and 13 have none and reuse
     * fiveList and thirteenList instead.
     */
    private ArrayList<GridData> zeroPendingList;
    private ArrayList<GridData> onePendingList;
    private ArrayList<GridData> sevenPendingList;
    private ArrayList<GridData> eightPendingList;
    private ArrayList<GridData> fourPendingList;
    private ArrayList<GridData> threePendingList;
    private ArrayList<GridData> fiveList;
    private ArrayList<GridData> tenPendingList;
    private ArrayList<GridData> elevenList;
    private ArrayList<GridData> thirteenList;
    DataLoadThread loadThread;
    /**
     * Request keys already handed to a loader; requestData skips grids found here so the same grid
     * is not queued twice.
     */
    RequestKeySet taskQueue;
    CharBitmapLoader charBitmapLoader;
    /**
     * Guards the pending lists between fillGridLists and the lookups in hasPendingData and
     * containsName.
     */
    Object lock;

    public TileDataManager()
    {
        zeroList = new ArrayList<GridData>();
        oneList = new ArrayList<GridData>();
        sevenList = new ArrayList<GridData>();
        eightList = new ArrayList<GridData>();
        nineList = new ArrayList<GridData>();
        tenList = new ArrayList<GridData>();
        fourList = new ArrayList<GridData>();
        threeList = new ArrayList<GridData>();
        zeroPendingList = new ArrayList<GridData>();
        onePendingList = new ArrayList<GridData>();
        sevenPendingList = new ArrayList<GridData>();
        eightPendingList = new ArrayList<GridData>();
        fourPendingList = new ArrayList<GridData>();
        threePendingList = new ArrayList<GridData>();
        fiveList = new ArrayList<GridData>();
        tenPendingList = new ArrayList<GridData>();
        elevenList = new ArrayList<GridData>();
        thirteenList = new ArrayList<GridData>();
        loadThread = null;
        taskQueue = null;
        charBitmapLoader = null;
        lock = new Object();
    }

    /** Whether the map core is ready for data. */
    public abstract boolean isMapReady();

    @Override
    public void onReady(MapCore mapcore)
    {
    }

    public void onPause(MapCore mapcore)
    {
    }

    @Override
    public void updateData(MapCore mapcore, int type, String request[])
    {
        // A null or empty request returns before the type's list is cleared, so the previous grids
        // stay in place.
        if (request == null || request.length == 0)
            return;
        ArrayList<GridData> list = getListByType(type);
        // Types with no list (2, 6, 12 and any other number) get null here and are ignored.
        if (list != null && type == 13)
        {
            list.clear();
            String gridNames[] = request;
            int nameCount = gridNames.length;
            for (int k = 0; k < nameCount; k++)
            {
                String gridName = gridNames[k];
                GridData grid = new GridData(gridName, type);
                list.add(grid);
            }

            // type 13 grids are requested one by one
            GridData grid;
            ArrayList<GridData> templist;
            // The request runs in the loop's update clause, after templist is built, so each grid
            // gets its own one-element list and so its own GridDataLoader task.
            for (Iterator<GridData> iterator = list.iterator(); iterator.hasNext(); requestData(mapcore, templist, type))
            {
                grid = iterator.next();
                templist = new ArrayList<GridData>();
                templist.add(grid);
            }

        } else if (list != null)
        {
            list.clear();
            String gridNames[] = request;
            int nameCount = gridNames.length;
            for (int k = 0; k < nameCount; k++)
            {
                String gridName = gridNames[k];
                GridData grid = new GridData(gridName, type);
                list.add(grid);
            }

            // Type 5 grids are recorded but never requested; for type 0, names ["a","b"] become
            // two grids in one requestData call and, if neither is queued yet, one loader.
            if (type != 5)
                requestData(mapcore, list, type);
        }
    }

    public ArrayList<GridData> getListByType(int type)
    {
        // Types 9 and 11 have lists here but no pending list in getPendingListByType.
        if (type == 0)
            return zeroList;
        if (type == 1)
            return oneList;
        if (type == 7)
            return sevenList;
        if (type == 8)
            return eightList;
        if (type == 4)
            return fourList;
        if (type == 5)
            return fiveList;
        if (type == 3)
            return threeList;
        if (type == 9)
            return nineList;
        if (type == 10)
            return tenList;
        if (type == 13)
            return thirteenList;
        if (type == 11)
            return elevenList;
        else
            return null;
    }

    @Override
    public void fillGridLists(GL10 gl, MapCore mapcore, int frame)
    {
        synchronized (lock)
        {
            // Pending lists go to the map core in a fixed order; types 11 and 13 pass their
            // request lists because they have no separate pending list.
            mapcore.fillCurGridListWithDataType(eightPendingList, 8);
            mapcore.fillCurGridListWithDataType(zeroPendingList, 0);
            mapcore.fillCurGridListWithDataType(sevenPendingList, 7);
            mapcore.fillCurGridListWithDataType(onePendingList, 1);
            mapcore.fillCurGridListWithDataType(fourPendingList, 4);
            mapcore.fillCurGridListWithDataType(threePendingList, 3);
            mapcore.fillCurGridListWithDataType(tenPendingList, 10);
            mapcore.fillCurGridListWithDataType(elevenList, 11);
            mapcore.fillCurGridListWithDataType(thirteenList, 13);
        }
    }

    public ArrayList<GridData> getPendingListByType(int type)
    {
        if (type == 0)
            return zeroPendingList;
        if (type == 1)
            return onePendingList;
        if (type == 7)
            return sevenPendingList;
        if (type == 8)
            return eightPendingList;
        if (type == 4)
            return fourPendingList;
        if (type == 5)
            return fiveList;
        if (type == 10)
            return tenPendingList;
        if (type == 3)
            return threePendingList;
        if (type == 13)
            return thirteenList;
        else
            return null;
    }

    public boolean hasPendingData(ArrayList<GridData> list, int type)
    {
        // Returns false for an empty list or a map that is not ready, and true if any grid name in
        // list appears in the type's pending list. It also returns true when the type has no
        // pending list or a lookup throws.
        try
        {
            if (list.size() == 0)
                return false;
            if (!isMapReady())
                return false;
            synchronized (lock)
            {
                ArrayList<GridData> pendingList = getPendingListByType(type);
                if (pendingList == null)
                    return true;
                for (int i = 0; i < list.size(); i++)
                {
                    GridData grid = list.get(i);
                    if (containsKey(grid.getGridName(), pendingList))
                        return true;
                }

                return false;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return true;
    }

    public boolean containsName(int type, String gridName)
    {
        // The name is looked up in the type's pending list under lock; for a type with no pending
        // list, containsKey throws on the null list and the catch returns true.
        try
        {
            if (!isMapReady())
                return false;
            synchronized (lock)
            {
                ArrayList<GridData> pendingList = getPendingListByType(type);
                if (containsKey(gridName, pendingList))
                    return true;
            }
        }
        catch (Exception exception)
        {
            return true;
        }
        return false;
    }

    private boolean containsKey(String name, ArrayList<GridData> pendinglist)
    {
        // Linear scan that compares names with equals; an empty list returns false at once.
        int i = 0;
        do
        {
            if (i >= pendinglist.size())
                return false;
            GridData grid = pendinglist.get(i);
            String gridName = grid.getGridName();
            if (gridName.equals(name))
                return true;
            i++;
        } while (true);
    }

    protected void requestData(MapCore mapcore, ArrayList<GridData> list, int type)
    {
        ArrayList<GridData> toLoad = new ArrayList<GridData>();
        for (int j = 0; j < list.size(); j++)
        {
            GridData grid = list.get(j);
            // A grid whose request key is already in taskQueue is skipped; when taskQueue is null,
            // nothing is skipped here.
            if (taskQueue != null && taskQueue.contains(grid.getRequestKey()))
                continue;
            if (type == 4)
            {
                // Type 4 reads two cache entries under the same grid name: the one fetched with
                // true supplies the grid's version, and the one fetched with false supplies the
                // data. Cached bytes go straight to the map core with the entry's timestamp, and
                // only a miss is loaded.
                TileCache cache = TileCache.getInstance();
                String versionKey = grid.getGridName();
                CacheEntry versionEntry = cache.getCacheEntry(versionKey, true);
                String dataKey = grid.getGridName();
                CacheEntry dataEntry = cache.getCacheEntry(dataKey, false);
                if (versionEntry != null)
                    grid.version = versionEntry.version;
                if (dataEntry != null && dataEntry.data != null && dataEntry.data.length > 0)
                    mapcore.putMapData(dataEntry.data, 0, dataEntry.data.length, type, dataEntry.timestamp);
                else
                    toLoad.add(grid);
                continue;
            }
            try
            {
                String storeKey = grid.name;
                // Type 10 keys the store by name and suffix, so name "g1" with suffix "2" gives
                // "g1-2".
                if (type == 10)
                    storeKey = (new StringBuilder(String.valueOf(grid.name))).append("-").append(grid.suffix).toString();
                MapDataRecord record = MapDataStore.getInstance().getData(storeKey, type);
                if (record != null && record.content != null)
                    record.content.length();
                // The grid is queued whatever the record holds; only an exception from the store
                // lookup keeps it out of toLoad.
                toLoad.add(grid);
            }
            catch (Exception exception)
            {
            }
        }

        if (toLoad.size() > 0)
        {
            // All grids from one call share one loader. Each grid's request key is recorded as the
            // grid is added, so later calls skip it, and taskQueue must exist here, which
            // startLoading ensures.
            MapLoader loader = new GridDataLoader(mapcore, this, type);
            for (int l = 0; l < toLoad.size(); l++)
            {
                GridData grid = toLoad.get(l);
                taskQueue.add(grid.getRequestKey());
                loader.addGridData(grid);
            }

            // Without a load thread, the loader is built and its keys recorded, but nothing runs
            // it.
            if (loadThread != null)
                loadThread.addTask(loader);
        }
    }

    public synchronized void stopLoading()
    {
        try
        {
            if (loadThread != null)
            {
                // Clearing running ends the processing loop, and the interrupt breaks a pending
                // sleep so the loop rechecks the flag.
                loadThread.running = false;
                if (loadThread.isAlive())
                {
                    loadThread.interrupt();
                    loadThread.shutdown();
                    // loadThread is cleared only when the thread was alive, so a thread that has
                    // already ended stays referenced.
                    loadThread = null;
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    public synchronized void startLoading(MapCore mapcore)
    {
        try
        {
            // Each call creates a fresh thread and key set, so keys recorded by an earlier run are
            // dropped.
            loadThread = new DataLoadThread(mapcore);
            taskQueue = new RequestKeySet();
            loadThread.start();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    public void stop(MapCore mapcore)
    {
        try
        {
            shutdownThread(mapcore);
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    @Override
    public byte[] getCharBitmap(MapCore mapcore, int codes[], int width, int height)
    {
        // The loader is created on first use and kept for later calls.
        if (charBitmapLoader == null)
            charBitmapLoader = new CharBitmapLoader();
        return charBitmapLoader.getCharsBitmap(codes);
    }

    @Override
    public void loadCharBitmaps(MapCore mapcore, int codes[], int count)
    {
        // Only the first count codes in codes are looked up. Codes with no bitmap are skipped.
        if (codes != null && count > 0)
        {
            // count must not exceed codes.length, or indexing past the array throws.
            for (int j = 0; j < count; j++)
            {
                int code = codes[j];
                // A new CharBitmapLoader is made for each code and replaces the field that
                // getCharBitmap reuses.
                charBitmapLoader = new CharBitmapLoader();
                byte bitmap[] = charBitmapLoader.getCharBitmap(code);
                if (bitmap != null)
                    mapcore.putCharbitmap(code, bitmap);
            }
        }
    }

    /**
     * Runs the same stop sequence as stopLoading, then clears taskQueue so no earlier request key
     * blocks a later requestData.
     */
    public synchronized void shutdownThread(MapCore mapcore)
    {
        if (loadThread != null)
        {
            loadThread.running = false;
            if (loadThread.isAlive())
            {
                try
                {
                    loadThread.interrupt();
                }
                catch (Throwable throwable)
                {
                    // a failed interrupt does not stop the shutdown
                }
                loadThread.shutdown();
                loadThread = null;
            }
        }
        if (taskQueue != null)
            taskQueue.clear();
    }

}
