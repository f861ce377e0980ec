package com.qualelin.api.maps.model;

/**
 * 构建聚合数据管理中的搜索树节点
 */
public interface ClusterBuildNistener {

    /**
     * 乘寻树节点
     * @param node 树节点
     * @param resultSize 大小
     * @param nCount 计数项
     */
    void searchNode(QuadTreeNodeData node, double resultSize, double nCount);
}
