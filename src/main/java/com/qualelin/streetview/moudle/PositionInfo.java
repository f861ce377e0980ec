/*
 * Labelled x, y, z point with setters only; because it is a BaseInfo, it can sit in StationInfoEx
 * label lists.
 */
package com.qualelin.streetview.moudle;

public class PositionInfo extends BaseInfo {

    private double x, y, z;
    private String label;

    public void setX(double x) {
        this.x = x;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

}
