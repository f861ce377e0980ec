/*
 * Callback with three no-argument panorama loading events, plus one event that passes a latitude
 * and longitude pair.
 */
package com.qualelin.streetview.listener;

public interface WalkToAnotherStationListener {
    public abstract void onLoadPanoramaBegin();

    public abstract void onLoadPanoramaEnd();

    public abstract void onLoadPanoramaError();

    public abstract void walkToAnotherStation(double latitude, double longitude);
}
