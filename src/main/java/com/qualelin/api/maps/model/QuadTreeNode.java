/*
 * Node of ClusterManager's quadtree: bounds, items held at this level, a parent link, and four
 * children that stay null until a split.
 */
package com.qualelin.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class QuadTreeNode {

    public     QuadTreeNode topLeft;
    public QuadTreeNode bottomRight;
    public QuadTreeNode topRight;
    public QuadTreeNode bottomLeft;
    public BoundingBox bounds;
    public List<QuadTreeNodeData> items;
    public QuadTreeNode parent;
    public QuadTreeNode () {
        items = new ArrayList<QuadTreeNodeData>();
    }

}
