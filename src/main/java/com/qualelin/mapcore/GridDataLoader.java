package com.qualelin.mapcore;

/**
 * 加载一组网格：从本地网格数据取出还在等待的网格交给地图核心；数据类型 4 的网格同时放进
 * TileCache。A grid that is not stored stays unloaded. Each grid leaves the request queue once
 * tried, so a later update may ask for it again.
 */
public class GridDataLoader extends MapLoader {
    private final TileDataManager manager;

    public GridDataLoader(MapCore mapCore, TileDataManager manager, int dataType) {
        super(mapCore, dataType);
        this.manager = manager;
    }

    @Override
    public void load() {
        try {
            for (GridData grid : grids) {
                if (!valid) {
                    break;
                }
                String name = dataType == 10 ? grid.name + "-" + grid.suffix : grid.name;
                MapDataRecord record = MapDataStore.getInstance().getData(name, dataType);
                byte[] data = record != null ? record.read() : null;
                if (data != null && data.length > 0) {
                    if (dataType == 4) {
                        TileCache.getInstance().put(grid.getGridName(), data);
                    }
                    mapCore.putMapData(data, 0, data.length, dataType, (int) (System.currentTimeMillis() / 1000L));
                }
                if (manager.taskQueue != null) {
                    manager.taskQueue.remove(grid.getRequestKey());
                }
            }
        } finally {
            finished = true;
        }
    }
}
