/*
 * Collects the grids for one load of one data type. Subclasses do the work in load(), which reads
 * the grids list, checks valid between grids and sets finished when done, as GridDataLoader does.
 * prepare() runs before load(). destroy() clears valid and the list, and a running load stops at
 * its next check.
 */
package com.qualelin.mapcore;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次数据加载，由 DataLoadThread 执行。
 */
public abstract class MapLoader {
    public int dataType;
    protected final MapCore mapCore;
    protected final List<GridData> grids = new ArrayList<GridData>();
    /**
     * Volatile, because the loading thread writes these flags and other threads read them.
     */
    protected volatile boolean finished;
    protected volatile boolean valid = true;

    protected MapLoader(MapCore mapCore, int dataType) {
        this.mapCore = mapCore;
        this.dataType = dataType;
    }

    public void addGridData(GridData grid) {
        grids.add(grid);
    }

    /** Work before load(); nothing by default. */
    public void prepare() {
    }

    public abstract void load();

    public boolean isFinished() {
        return finished;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Clears valid before it empties the list, so a load that checks valid stops before it touches
     * the next grid.
     */
    public void destroy() {
        valid = false;
        grids.clear();
    }
}
