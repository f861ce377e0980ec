/*
 * Holds one point's direction, time and speed, a TrackColumns value and a list of Location values
 * as bean properties with no logic in the accessors.
 */
package com.qualelin.trace.module.response.entity;

import java.util.List;

public class RealtimePoint {
    private int direction;
    /**
     * loc_time is an int, so any value placed here must fit in the int range; direction is also an
     * int, while speed is a double.
     */
    private int loc_time;
    private double speed;
    private TrackColumns trackColumns;
    private List<Location> location;

    public int getDirection() {
        return direction;
    }

    public int getLoc_time() {
        return loc_time;
    }

    public List<Location> getLocation() {
        return location;
    }

    public double getSpeed() {
        return speed;
    }

    public TrackColumns getTrackColumns() {
        return trackColumns;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLoc_time(int loc_time) {
        this.loc_time = loc_time;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTrackColumns(TrackColumns trackColumns) {
        this.trackColumns = trackColumns;
    }
}
