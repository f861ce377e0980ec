package com.qualelin.trace.module.response.track;

import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.entity.Columns;

import java.util.List;

/**
 * 查询轨迹属性列接口返回的列。
 */
public class TrackCloumnResult extends Result {
    /**
     * Reuses the entity package's Columns type for track columns. The list is null until set.
     */
    private List<Columns> columns;

    public List<Columns> getColumns() {
        return columns;
    }

    public void setColumns(List<Columns> columns) {
        this.columns = columns;
    }
}
