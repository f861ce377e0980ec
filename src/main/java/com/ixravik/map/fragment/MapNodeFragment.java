/*
 * A base class for fragments that work on the map hosted by MapFragmentActivity. Its getters go
 * from the attached activity to the activity's map holder, then to the holder's MapView or
 * MapController, and return null at the first missing step. On destroy the fragment unregisters
 * itself from the application's registry, and by default it creates no view.
 */
package com.ixravik.map.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.activity.MapFragmentActivity;
import com.ixravik.map.core.IMMap;
import com.qualelin.api.maps.MapController;
import com.qualelin.api.maps.MapView;

import unnamed.FragmentRegistry;

/**
 * 此Fragment的使用场景(或者"定位"):
 * 所有涉及到MapView操作或依赖的Fragment请继承此类，此类Fragment通常是再MapFragmentActivity中展示或操作MapView的
 */
public class MapNodeFragment extends NodeFragment {
    /**
     * 获取当前的MMap 容器
     *
     * @return 返回当前的MMap 容器类接口实例, 可能为NULL
     */
    public final IMMap getMapHolder() {
        FragmentActivity activity = getActivity();
        // Null when the fragment is detached or hosted by any other activity type, so callers must
        // check the result before use.
        return (activity != null && activity instanceof MapFragmentActivity) ? ((MapFragmentActivity) activity).getMapHolder() : null;
    }

    /**
     * 得到当前的MapView
     *
     * @return 返回当前MapView
     */
    public final MapView getMapViewer() {
        IMMap mapHolder = getMapHolder();
        return mapHolder != null ? mapHolder.getMapView() : null;
    }

    /**
     * 得到地图控制器
     *
     * @return 返回地图控制器
     */
    public final MapController getMapController() {
        IMMap mapHolder = getMapHolder();
        return mapHolder != null ? mapHolder.getMapController() : null;
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        FragmentRegistry registry = MapApplication.getConfig();
        // The registry may be null; unregistering is skipped in that case.
        if (registry != null) {
            registry.unregister(this);
        }
    }

    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
        return null;
    }
}
