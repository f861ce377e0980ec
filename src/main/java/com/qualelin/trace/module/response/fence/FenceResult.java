/*
 * Holds a fence-list response made of the Fences entries, a separate size count and the fields
 * inherited from Result.
 */
package com.qualelin.trace.module.response.fence;

import com.qualelin.trace.module.response.Result;

import java.util.List;

/**
 * 请求围栏列表接口最外层返回字符串所对应实体类。
 *
 */
public class FenceResult extends Result {
    private List<Fences> fences;

    /**
     * Not derived from the fences list; it stays 0 until setSize is called.
     */
    private int size;

    public List<Fences> getFences() {
        return fences;
    }

    public int getSize() {
        return size;
    }

    public void setFences(List<Fences> fences) {
        this.fences = fences;
    }

    public void setSize(int size) {
        this.size = size;
    }

}
