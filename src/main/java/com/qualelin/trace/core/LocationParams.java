/*
 * Plain holder for one location fix: coordinates as doubles; altitude, direction, radius and speed
 * as ints; a fix time and a GPS flag. LocationReporter reads it through the getters and turns each
 * value into a string for a ReportModel.
 */
package com.qualelin.trace.core;

public class LocationParams {
    /**
     * Stored as an int, not a boolean; LocationReporter sends its decimal text as the model's
     * loc_type.
     */
    private int isGps;
    private double longitude;
    private double latitude;
    private int altitude;
    private int direction;
    private int radius;
    /**
     * Kept as a long and copied as its decimal text into the model's loc_time.
     */
    private long locTime;
    private int speed;
    private String carLoc;

    public int getRadius() {
        return this.radius;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public void setRadius(int radius) {
        this.radius = radius;
    }


    public void setLocTime(long locTime) {
        this.locTime = locTime;
    }


    public int getDirection() {
        return this.direction;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public void setDirection(int direction) {
        this.direction = direction;
    }


    public int getSpeed() {
        return this.speed;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }


    public int getAltitude() {
        return this.altitude;
    }


    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }


    public double getLongitude() {
        return this.longitude;
    }

    public void setGps(int isGps) {
        this.isGps = isGps;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getGps() {
        return this.isGps;
    }

    public long getLocTime() {
        return this.locTime;
    }


    public String getCarLoc() {
        return this.carLoc;
    }

    /**
     * Prints every field, with carLoc in single quotes, so a null carLoc shows as 'null'.
     */
    @Override
    public String toString() {
        return "LocParams{" +
                "radius=" + radius +
                ", direction=" + direction +
                ", speed=" + speed +
                ", altitude=" + altitude +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", isGps=" + isGps +
                ", loc_time=" + locTime +
                ", carLoc='" + carLoc + '\'' +
                '}';
    }
}
