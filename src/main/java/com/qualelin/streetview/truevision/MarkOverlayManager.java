/*
 * Places marks on a GL street view and removes them again, keeping the state of each mark in a
 * shared ModuleRegistry keyed by mark id. addMark registers a module and then draws it through
 * drawOldMark and drawNewMark. Type 0 marks become engine annotations backed by a hidden view in
 * the overlay container, and other types become bitmap pano overlays. removeMark and clearAll undo
 * both the engine object and the registry entry, so the registry must hold a module before it can
 * be drawn or removed.
 */
package com.qualelin.streetview.truevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordafen.streetview.opengl.control.ModuleRegistry;
import com.nordafen.streetview.opengl.engine.GLStreeSufaceView;
import com.nordafen.streetview.opengl.module.IShowAnnotationData;
import com.nordafen.streetview.opengl.module.MarkViewModule;
import com.qualelin.streetview.station.Marker2;
import com.qualelin.streetview.util.AppLogger;
import com.qualelin.streetview.util.CommonUtil;
import com.qualelin.streetview.moudle.StationInfoEx;

import java.util.Map;

public class MarkOverlayManager {
    private Context context;
    private GLStreeSufaceView streetView;
    private FrameLayout overlayContainer;
    /**
     * Every method reads and writes this registry; addMark fills it using marker.hashCode() as the
     * key.
     */
    private ModuleRegistry markModules;

    public MarkOverlayManager(Context context, GLStreeSufaceView streetView, FrameLayout overlayContainer, ModuleRegistry markModules) {
        this.context = context;
        this.streetView = streetView;
        this.overlayContainer = overlayContainer;
        this.markModules = markModules;
    }

    /**
     * The module type picks annotation or overlay removal in the engine. Modules whose engine id
     * is -1 skip the engine step, but the final clear still drops them, together with every hosted
     * view.
     */
    public void clearAll() {
        for (Map.Entry<Integer, MarkViewModule> e : markModules.getModules().entrySet()) {
            long engineId = e.getValue().getEngineId();
            if (engineId == -1) {
                continue;
            }

            // type 0 marks are view annotations, others are bitmap overlays
            if (e.getValue().getType() == 0) {
                streetView.removeAnnotation(engineId);
            } else {
                streetView.removeOverlay(engineId);
            }
            streetView.refreshOverlays();
        }
        overlayContainer.removeAllViews();
        markModules.clear();
    }

    /**
     * Works in this order: engine object, then the hosted view if any, then the registry entry. An
     * unknown id does nothing, and an engine id of -1 returns before the view or the registry
     * entry is touched.
     */
    public void removeMark(int id) {
        MarkViewModule markViewModule = markModules.getModule(id);
        if (markViewModule != null) {
            long engineId = markViewModule.getEngineId();
            if (engineId == -1) {
                return;
            }
            if (markViewModule.getType() == 0) {
                streetView.removeAnnotation(engineId);
            } else {
                streetView.removeOverlay(engineId);
            }
            streetView.refreshOverlays();

            View view = markViewModule.getView();
            if (view != null) {
                overlayContainer.removeView(view);
            }

            markModules.removeModule(id);
        }
    }

    /**
     * Redraws a registered module from the Marker2 it stores. A module without a station only
     * causes an overlay refresh.
     */
    public void drawOldMark(int markId, MarkViewModule markViewModule) {
        if (markViewModule == null) {
            AppLogger.log("drawOldMark markViewModule is null");
            return;
        }
        Marker2 marker2 = markViewModule.getStation();
        if (marker2 != null) {
            drawNewMark(markId, marker2);
        }
        streetView.refreshOverlays();
    }

    /**
     * Draws a mark relative to the street view's current station and records the resulting engine
     * id on the module. The module must already be registered under markId, which is why addMark
     * puts it before drawing. Each early return only logs and leaves the module as it was.
     */
    public void drawNewMark(final int markId, final Marker2 marker) {
        if (streetView == null) {
            AppLogger.log("drawNewMark glStreeSufaceView is null");
            return;
        }
        final MarkViewModule markViewModule = markModules.getModule(markId);
        if (markViewModule == null) {
            AppLogger.log("drawNewMark markViewModule is null");
            return;
        }

        StationInfoEx Xstation = streetView.getCurrentStation();
        if (Xstation == null) {
            AppLogger.log("stationInfoEx is null");
            return;
        }
        double xLat = marker.getLongitude();
        double xLng = marker.getLatitude();
        if (markViewModule.getType() == 0) {
            // The view is hosted in the overlay container but starts GONE. The annotation takes
            // the bearing from the current station as yaw and the marker height as pitch, and is
            // tagged with the mark id.
            View view = marker.toView(this.context);
            if (view == null) {
                AppLogger.log("view is null");
                return;
            }
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            overlayContainer.setBackgroundColor(Color.TRANSPARENT);
            overlayContainer.addView(view, lParams);
            view.setVisibility(View.GONE);

            IShowAnnotationData data = new IShowAnnotationData();
            double bearing = CommonUtil.getBearing(Xstation.getLon(), Xstation.getLat(), xLat, xLng);
            data.setYaw((float) bearing);
            float height = marker.getHeight();
            data.setPitch(height);
            data.setId(markId);
            long engineId = streetView.addAnnotation(data);
            markViewModule.setEngineId(engineId);
            markViewModule.setView(view);
            markModules.putModule(markId, markViewModule);
        } else {
            // The overlay id arrives through onIdAvailable, and only then is it stored and the
            // module put again. Until that call the module keeps its earlier engine id.
            Bitmap bitmap = marker.toBitMap(context);
            if (bitmap == null) {
                AppLogger.log("bitmap is null");
                return;
            }
            double bearing = CommonUtil.getBearing(Xstation.getLon(), Xstation.getLat(), xLat, xLng);
            streetView.addPanoOverlay(bitmap,
                    (float) bearing, marker.getHeight(), new GLStreeSufaceView.GestureHandler() {
                        @Override
                        public void onIdAvailable(long id) {
                            markViewModule.setEngineId(id);
                            markModules.putModule(markId, markViewModule);
                        }
                    });
        }

    }

    /**
     * Two markers with equal hash codes share an id, so adding the second throws
     * IllegalArgumentException. The engine id starts as streetView.getEngineId(), and drawing may
     * later overwrite it.
     */
    public void addMark(Marker2 marker, int type) {
        int markId = marker.hashCode();
        if (markModules.containsModule(markId)) {
            throw new IllegalArgumentException("the overlay item have been added, you can not add it again");
        }
        MarkViewModule markViewModule = new MarkViewModule();
        markViewModule.setEngineId(streetView.getEngineId());
        markViewModule.setStation(marker);
        markViewModule.setType(type);
        markModules.putModule(markId, markViewModule);
        drawOldMark(markId, markViewModule);

    }
}
