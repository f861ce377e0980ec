/*
 * Extends Result with a page of Entities plus pageSize and total counts, each stored and returned
 * unchanged.
 */
package com.qualelin.trace.module.response.entity;

import com.qualelin.trace.module.response.Result;

import java.util.List;

public class EntityResult extends Result {

    private int pageSize;
    private int total;
    /**
     * The list is kept as given and returned as is, so it is null until set and is not copied.
     */
    private List<Entities> entities;

    public List<Entities> getEntities() {
        return entities;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setEntities(List<Entities> entities) {
        this.entities = entities;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
