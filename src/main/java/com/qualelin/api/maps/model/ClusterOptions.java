package com.qualelin.api.maps.model;

import com.qualelin.api.mapcore.ClusterListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合的选项：参与聚合的点、每个树节点的容量、聚合的最大级别和最少点数。
 */
public class ClusterOptions {
    /** Items a quad tree node holds before it splits. */
    public int nodeCapacity = 4;
    /** Told when a cluster build ends. */
    public ClusterListener clusterListener;

    private final List<QuadTreeNodeData> quadTreeNodeDataList = new ArrayList<QuadTreeNodeData>();
    private double maxClusterLevel = 18;
    private double minClusterNum = 2;
    private BoundingBox boundingBox;

    public ClusterOptions(List<QuadTreeNodeData> items) {
        if (items != null) {
            quadTreeNodeDataList.addAll(items);
        }
    }

    public List<QuadTreeNodeData> getQuadTreeNodeDataList() {
        return quadTreeNodeDataList;
    }

    public void addQuadTreeNodeDataList(List<QuadTreeNodeData> items) {
        quadTreeNodeDataList.addAll(items);
    }

    public void removeQuadTreeNodeDataList(List<QuadTreeNodeData> items) {
        quadTreeNodeDataList.removeAll(items);
    }

    /** Above this zoom every item shows on its own. */
    public ClusterOptions maxClusterLevel(double level) {
        this.maxClusterLevel = level;
        return this;
    }

    public double getMaxClusterLevel() {
        return maxClusterLevel;
    }

    /** A grid cell with fewer items than this shows them one by one. */
    public ClusterOptions minClusterNum(double num) {
        this.minClusterNum = num;
        return this;
    }

    public double getMinClusterNum() {
        return minClusterNum;
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
