/*
 * Defines the lifecycle a map container forwards: context and options first, then attaching to an
 * Activity, creating the view, and the start, resume, pause, stop and destroy events, with state
 * saving between them. getMapDelegate2 returns the MapView2 used by the container.
 */
package com.qualelin.api.mapcore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelin.api.maps.MapOptions;
import com.qualelin.api.maps.QualelinException;

/**
 * 地图容器（MapView、TextureMapView）的生命周期接口。
 */
public interface IMapFragmentDelegate {

    void setApplicationContext(Context context);

    void setMapOptions(MapOptions options);

    /**
     * May throw QualelinException as well as RemoteException.
     */
    MapView2 getMapDelegate2() throws RemoteException, QualelinException;

    /**
     * Receives options and saved state together, alongside the separate setMapOptions.
     */
    void attachActivity(Activity activity, MapOptions options, Bundle savedInstanceState) throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    /**
     * Returns the view the container shows, and may throw QualelinException as well as
     * RemoteException.
     */
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws RemoteException, QualelinException;

    void onStart() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void setDisplayMode(int displayMode);
}
