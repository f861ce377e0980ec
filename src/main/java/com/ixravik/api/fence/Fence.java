package com.ixravik.api.fence;

/**
 * A circular fence watched by unnamed.FenceManager. status (0 outside, 1 inside) and enterTime
 * are kept by the manager between location fixes.
 */
public class Fence {
    public String fenceId;
    public double latitude;
    public double longitude;
    /** metres */
    public float radius;
    public int status;
    public long enterTime;
    /** events to send: 1 enter, 2 exit, 4 dwell, or-ed together */
    private int triggerType;
    /** milliseconds between dwell events */
    private long dwellTime;
    /** time in milliseconds after which the fence stops, -1 for never */
    private long expiration;

    public Fence(String fenceId, double latitude, double longitude, float radius, int triggerType,
                 long dwellTime, long expiration) {
        this.fenceId = fenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.triggerType = triggerType;
        this.dwellTime = dwellTime;
        this.expiration = expiration;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public long getDwellTime() {
        return dwellTime;
    }

    public long getExpiration() {
        return expiration;
    }
}
