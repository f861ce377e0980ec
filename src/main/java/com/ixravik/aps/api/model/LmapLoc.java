package com.ixravik.aps.api.model;

import android.location.Location;

/**
 * A location fix of the positioning service.
 */
public class LmapLoc extends Location {
    public LmapLoc(Location location) {
        super(location);
    }
}
