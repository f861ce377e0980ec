/*
 * Callback a tree search calls for each matched item with two coordinates.
 */
package com.qualelin.api.maps.model;

public interface PointVisitor {
    void onPoint(QuadTreeNodeData qtd, double x, double y);
}
