/*
 * Carries one point's MarkerOptions, set once by the constructor and returned as is, not copied,
 * by the getter.
 */
package com.qualelin.api.maps.model;

/**
 * 参与聚合的一个点：它单独显示时所用的标记选项。
 */
public class QuadTreeNodeData {
    private final MarkerOptions markerOptions;

    public QuadTreeNodeData(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }
}
