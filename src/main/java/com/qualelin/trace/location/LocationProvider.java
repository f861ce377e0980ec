/*
 * Keeps the latest Location from either system providers or the app, and feeds every fix to
 * TraceJni's driving statistics. start and stop register and unregister for GPS and network
 * updates on the main looper. getLocationParams and getTraceLocation convert the last fix under
 * the instance lock. Building it attaches the application context to SensorInfoRegistry, so the
 * gyroscope can start once a listener exists.
 */
package com.qualelin.trace.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.qualelin.trace.core.LocationParams;
import com.qualelin.trace.engine.TraceJni;
import com.qualelin.trace.module.TraceLocation;
import com.qualelin.trace.util.TraceLog;

/**
 * SDK 自己的定位：从 LocationManager 的 GPS 和网络定位取位置（高精度模式），
 * 或由 updateLocation 接收应用提供的位置。每个位置同时送入驾驶行为统计。
 */
public class LocationProvider implements LocationListener {
    private Context context;
    private LocationManager locationManager;
    private Location lastLocation;
    private boolean started = false;

    public LocationProvider(Context context) {
        // Stores the application context, not the one passed in, for the system service lookups.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        SensorInfoRegistry.getInstance().attach(this.context);
    }

    /**
     * 开始接收 GPS 和网络定位，已开始时不重复注册。没有定位权限时只记日志。
     */
    public synchronized void start() {
        // started is true if at least one provider was registered, so a second call does nothing.
        // If neither provider exists, started stays false and a later call tries again.
        if (started || locationManager == null) {
            return;
        }
        // Each provider is tried on its own, so a SecurityException for GPS still lets the network
        // provider register.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Fixes come at most about every 1000 ms, with no minimum distance, delivered
                    // on the main thread.
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                    started = true;
                }
            } catch (SecurityException e) {
                TraceLog.error("no location permission: " + e.getMessage());
            }
        }
    }

    public synchronized void stop() {
        if (started) {
            // Removes this listener from both providers at once.
            locationManager.removeUpdates(this);
            started = false;
        }
    }

    /**
     * 应用自定义的位置（LocationStyle.CUSTOMER）。
     */
    public void updateLocation(Location location) {
        // An app-supplied location takes the same path as a system fix. It replaces lastLocation
        // and goes to the statistics too.
        onLocationChanged(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // Only the write is locked, so the native call below runs outside the lock.
        synchronized (this) {
            lastLocation = location;
        }
        // Speed goes from m/s to km/h: 10 m/s × 3.6 = 36. The provider flag is 1 only for GPS, and
        // 0 for network or custom fixes whose provider is not "gps".
        TraceJni.statisticsSetGPSInfo(location.getTime(), location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getSpeed() * 3.6, location.getBearing(),
                LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0, 0);
    }

    /**
     * 最近一个位置，速度单位 km/h，时间单位秒；还没有位置时返回 null。
     */
    public synchronized LocationParams getLocationParams() {
        if (lastLocation == null) {
            return null;
        }
        LocationParams params = new LocationParams();
        params.setLongitude(lastLocation.getLongitude());
        params.setLatitude(lastLocation.getLatitude());
        // The int casts truncate altitude, bearing and accuracy: 12.9 m becomes 12.
        params.setAltitude((int) lastLocation.getAltitude());
        params.setDirection((int) lastLocation.getBearing());
        params.setRadius((int) lastLocation.getAccuracy());
        // Rounds rather than truncates: 4.2 m/s × 3.6 = 15.12, which gives 15.
        params.setSpeed(Math.round(lastLocation.getSpeed() * 3.6f));
        // Location time is in milliseconds, so dividing by 1000 gives whole seconds.
        params.setLocTime(lastLocation.getTime() / 1000);
        params.setGps(LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider()) ? 1 : 0);
        return params;
    }

    public synchronized TraceLocation getTraceLocation() {
        if (lastLocation == null) {
            return null;
        }
        TraceLocation location = new TraceLocation();
        location.setLongitude(lastLocation.getLongitude());
        location.setLatitude(lastLocation.getLatitude());
        location.setAltitude((float) lastLocation.getAltitude());
        location.setDirection(lastLocation.getBearing());
        location.setRadius(lastLocation.getAccuracy());
        // Unlike getLocationParams, this keeps the km/h speed and the other values as floats,
        // without rounding.
        location.setSpeed(lastLocation.getSpeed() * 3.6f);
        location.setTime(lastLocation.getTime() / 1000);
        location.setGps(LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider()));
        return location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
