/*
 * Point quadtree over WeightedLatLng items, placed by their projected DPoint and used to fetch the
 * items inside a rectangle. add drops items outside the root bounds. A leaf holds a list of
 * points, and when it passes 50 below depth 40 it splits into four equal quadrants and pushes its
 * items down, so only leaves hold points. search walks only the subtrees whose bounds meet the
 * query.
 */
package com.qualelin.api.maps.model;

import com.qualelin.api.mapcore.util.Bounds2D;
import com.qualelin.mapcore.DPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class WeightedPointTree {
    /**
     * Caps the split depth, so many points at one spot cannot split forever; a leaf at depth 40
     * keeps growing.
     */
    private static final int MAX_DEPTH = 40;

    private static final int MAX_POINTS_PER_TREE = 50;

    private final Bounds2D bounds;

    private final int depth;

    private List<WeightedLatLng> points;

    private List<WeightedPointTree> children = null;

    private WeightedPointTree(Bounds2D bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    protected WeightedPointTree(Bounds2D bounds) {
        this(bounds, 0);
    }

    private WeightedPointTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds2D(minX, maxX, minY, maxY), depth);
    }
    /**
     * Points outside this tree's bounds are dropped without notice.
     */
    protected void add(WeightedLatLng item) {
        final DPoint point = item.getPoint();
        if (this.bounds.contains(point.x, point.y)) {
            insertPoint(point.x, point.y,item);
        }
    }

    /**
     * Routes by the midpoint: y below midY picks child 0 or 1, otherwise 2 or 3, and x below midX
     * picks the lower index. For bounds 0 to 100, point (50, 20) goes to child 1, since a midline
     * counts as the high side.
     */
    private void insertPoint(double x, double y,WeightedLatLng wl) {
        if (children != null) {
            if (y < this.bounds.midY) {
                if (x < this.bounds.midX) {
                    children.get(0).insertPoint(x, y, wl);

                } else {
                    children.get(1).insertPoint(x, y, wl);
                }
            } else {
                if (x < this.bounds.midX) {
                    children.get(2).insertPoint(x, y, wl);

                } else {
                    children.get(3).insertPoint(x, y, wl);
                }
            }
            return;
        }
        if(points==null) {
            points=new ArrayList<WeightedLatLng>();
        }
        points.add(wl);
        if(points.size()>MAX_POINTS_PER_TREE&&depth<MAX_DEPTH){
            subdivide();
        }
    }

    /**
     * 1——2
     * |——|
     * 3——4
     * */
    private void subdivide() {
        // Children are added in the index order insertPoint routes by. points is cleared, so this
        // node keeps only children, and the re-inserted items may split a child again if they
        // crowd one quadrant.
        children = new ArrayList(4);
        this.children.add(new WeightedPointTree(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));// 1
        this.children.add(new WeightedPointTree(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));// 2
        this.children.add(new WeightedPointTree(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));// 3
        this.children.add(new WeightedPointTree(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));// 4
        List<WeightedLatLng> items = points;
        points = null;

        for (WeightedLatLng item :items) {
            insertPoint(item.getPoint().x, item.getPoint().y, item);
        }
    }

   /**
    * Returns the points that lie within the given bounds.
    * */
    protected Collection<WeightedLatLng> search(Bounds2D searchBounds) {
        ArrayList<WeightedLatLng>results=new ArrayList<>();
        collect(searchBounds,results);
        return  results;
    }

    /**
     * A leaf lying wholly inside the query is added whole without per-point checks; otherwise each
     * point is tested. An empty leaf adds nothing.
     */
    private void collect(Bounds2D searchBounds,Collection<WeightedLatLng> results) {
        if (!this.bounds.intersects(searchBounds)) {
            return;
        }
        if(this.children!=null) {

            for (WeightedPointTree t : children) {
                t.collect(searchBounds,results);
            }

        }else if(this.points!=null){
            if(searchBounds.contains(this.bounds)){
                results.addAll(points);
            }else {

                for(WeightedLatLng l:this.points){
                    if(searchBounds.contains(l.getPoint())){
                        results.add(l);
                    }
                }

            }
        }
    }
}
