package com.ixravik.api.location;

import android.location.Location;

/**
 * A location fix as the app's positioning hands it on.
 */
public class IMLocation extends Location {
    public IMLocation(Location location) {
        super(location);
    }
}
