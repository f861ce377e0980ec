/*
 * A no-argument callback for when clustered data has finished building.
 */
package com.qualelin.api.mapcore;

/**
 * 聚合数据构建完成的回调。
 */
public interface ClusterListener {
    void builderFinish();
}
