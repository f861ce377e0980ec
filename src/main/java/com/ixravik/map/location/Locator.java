/*
 * Requests location updates from the system GPS and network providers, keeps the newest fix in
 * memory, and writes its coordinates to LocationStorage so getLastLonLat can fall back to them on
 * the next run. onResume starts the requests and onDestroy stops them and drops all receivers.
 * Each incoming fix updates the storage, goes to an optional raw listener and then to every
 * registered receiver as ON_LOCATION_OK. Receivers get ON_LOCATION_FAIL when no provider could be
 * requested or when providers are disabled until none is left. Receivers are run on their
 * Activity's UI thread when one was given.
 */
package com.ixravik.map.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.nordafen.library.Callback;
import com.nordafen.library.io.StorageFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 定位：从系统的 LocationManager（GPS 与网络）取得定位，保存最近一次定位（也写入 {@link LocationStorage}，
 * 下次启动时仍可取得上次的位置），并通知登记的接收者定位成功或失败。
 */
public class Locator implements LocationListener {

    public enum Status {
        ON_LOCATION_OK, ON_LOCATION_FAIL
    }

    public enum Provider {
        /**
         * The constructor argument is the LocationManager provider string that the
         * requestLocationUpdates and isProviderEnabled calls use.
         */
        PROVIDER_GPS(LocationManager.GPS_PROVIDER), PROVIDER_NETWORK(LocationManager.NETWORK_PROVIDER);

        final String name;

        Provider(String name) {
            this.name = name;
        }
    }

    private final LocationManager mLocationManager;

    private final LocationStorage mStorage;

    /**
     * Keyed by callback, so registering the same callback again replaces its Activity instead of
     * adding a duplicate; LinkedHashMap keeps notification in registration order.
     */
    private final Map<Callback<Status>, Activity> mReceivers = new LinkedHashMap<Callback<Status>, Activity>();

    private LocationListener mListener;

    private Location mLastLocation;

    /**
     * True only while at least one provider request is active; it guards against registering twice
     * and tells onDestroy whether removeUpdates is needed.
     */
    private boolean mRequesting;

    public Locator(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mStorage = StorageFactory.create(context, LocationStorage.class);
    }

    /**
     * 开始接收定位；没有可用的定位来源时通知接收者定位失败。
     */
    public void onResume() {
        // A second onResume while requests are active returns here, so this listener is not
        // registered twice.
        if (mRequesting)
            return;
        boolean any = false;
        for (Provider p : Provider.values()) {
            if (isProviderEnabled(p)) {
                try {
                    // Updates at most every 1000 ms with no minimum distance, delivered on the
                    // main looper, so the callbacks below run on the UI thread.
                    mLocationManager.requestLocationUpdates(p.name, 1000, 0, this, Looper.getMainLooper());
                    any = true;
                } catch (SecurityException e) {
                    // 没有定位权限，该来源不可用
                }
            }
        }
        // Example: GPS disabled and network enabled but missing permission gives any == false, so
        // receivers immediately get ON_LOCATION_FAIL.
        mRequesting = any;
        if (!any)
            notifyReceivers(Status.ON_LOCATION_FAIL);
    }

    /**
     * Clears receivers even when no updates were requested, so every receiver must register again
     * after the next onResume.
     */
    public void onDestroy() {
        if (mRequesting) {
            mLocationManager.removeUpdates(this);
            mRequesting = false;
        }
        // Register, unregister and notify all lock mReceivers, so receivers can be changed from
        // other threads.
        synchronized (mReceivers) {
            mReceivers.clear();
        }
    }

    /**
     * @param listener 收到每次原始定位，可为 null
     */
    public void setListener(LocationListener listener) {
        mListener = listener;
    }

    /**
     * @param activity 回调在它的界面线程上执行
     */
    public void registerReceiver(Callback<Status> receiver, Activity activity) {
        synchronized (mReceivers) {
            mReceivers.put(receiver, activity);
        }
    }

    public void unregisterReceiver(Callback<Status> receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    public boolean isProviderEnabled(Provider provider) {
        // Returns false when the system service could not be obtained, instead of throwing.
        return mLocationManager != null && mLocationManager.isProviderEnabled(provider.name);
    }

    /**
     * @return 本次运行中最近一次定位，还没有定位时为 null
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * @param maxAgeMinutes 允许的最长时间（分钟）
     * @return 不早于该时间的最近一次定位，没有时为 null
     */
    public Location getLatestLocation(int maxAgeMinutes) {
        Location location = mLastLocation;
        if (location == null)
            return null;
        // Age is measured against the fix time that onLocationChanged fills in when it is 0;
        // multiplying by 60000L in long avoids int overflow. Example: maxAgeMinutes 5 allows
        // 300000 ms, so a fix 240000 ms old is returned and one 360000 ms old gives null.
        long age = System.currentTimeMillis() - location.getTime();
        return age <= maxAgeMinutes * 60000L ? location : null;
    }

    /**
     * @return 最近一次定位的经纬度 {经度, 纬度}；本次运行还没有定位时取上次保存的位置（首次为默认位置）
     */
    public double[] getLastLonLat() {
        Location location = mLastLocation;
        if (location != null)
            return new double[]{location.getLongitude(), location.getLatitude()};
        // Falls back to the strings saved by onLocationChanged; they must parse as doubles,
        // otherwise Double.parseDouble throws.
        return new double[]{Double.parseDouble(mStorage.getLongitude()), Double.parseDouble(mStorage.getLatitude())};
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix without a timestamp gets the current time so getLatestLocation's age check treats
        // it as fresh.
        if (location.getTime() == 0)
            location.setTime(System.currentTimeMillis());
        mLastLocation = location;
        // The storage writes are grouped between beginTransaction and commit so they are saved
        // together.
        mStorage.beginTransaction();
        mStorage.setLongitude(String.valueOf(location.getLongitude()));
        mStorage.setLatitude(String.valueOf(location.getLatitude()));
        mStorage.setAltitude(String.valueOf(location.getAltitude()));
        mStorage.setAccuracy(location.getAccuracy());
        mStorage.setFistLocateCompleted(true);
        mStorage.commit();
        // Read into a local once so a concurrent setListener(null) cannot null it between the
        // check and the call.
        LocationListener listener = mListener;
        if (listener != null)
            listener.onLocationChanged(location);
        notifyReceivers(Status.ON_LOCATION_OK);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Returns early while either provider is still enabled; ON_LOCATION_FAIL is sent only when
        // both are off.
        for (Provider p : Provider.values()) {
            if (isProviderEnabled(p))
                return;
        }
        notifyReceivers(Status.ON_LOCATION_FAIL);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void notifyReceivers(final Status status) {
        Map<Callback<Status>, Activity> receivers;
        synchronized (mReceivers) {
            // Notifies from a copy taken under the lock, so a callback may unregister itself or
            // others without a ConcurrentModificationException and without holding the lock.
            receivers = new LinkedHashMap<Callback<Status>, Activity>(mReceivers);
        }
        for (final Map.Entry<Callback<Status>, Activity> e : receivers.entrySet()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    e.getKey().callback(status);
                }
            };
            // With an Activity the callback goes through runOnUiThread; without one it runs on the
            // calling thread, which for location callbacks is the main looper.
            if (e.getValue() != null) {
                e.getValue().runOnUiThread(r);
            } else {
                r.run();
            }
        }
    }
}
