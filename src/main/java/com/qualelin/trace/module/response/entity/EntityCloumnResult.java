package com.qualelin.trace.module.response.entity;

import com.qualelin.trace.module.response.Result;

import java.util.List;

/**
 * 查询 Entity 列接口返回的列。
 */
public class EntityCloumnResult extends Result {
    /**
     * Null until set. The getter returns the stored list as is.
     */
    private List<Columns> columns;

    public List<Columns> getColumns() {
        return columns;
    }

    public void setColumns(List<Columns> columns) {
        this.columns = columns;
    }
}
