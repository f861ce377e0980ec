/*
 * A lazily created singleton that maps each native overlay-group handle to its ArrowOverlay list.
 * Overlays are added one by one or set as a whole list, looked up by id for their value, and
 * removed group by group. Removing a group first asks the native engine to drop each of its
 * overlays, then removes the entry.
 */
package com.nordafen.streetview.opengl.overlay;

import com.nordafen.streetview.opengl.engine.GLStreetViewEngine;
import com.nordafen.streetview.opengl.module.ArrowOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlayManager {
    private static OverlayManager instance;
    private Map<Long, List<ArrowOverlay>> overlays = new HashMap<>();

    private OverlayManager() {
    }

    public static OverlayManager getInstance() {
        if (instance == null) {
            synchronized (OverlayManager.class) {
                if (instance == null) {
                    instance = new OverlayManager();
                }
            }
        }

        return instance;
    }

    /**
     * Scans the group's list in order and returns the value of the first overlay whose id matches;
     * an unknown handle and a missing id both give -1.
     */
    public int findValue(long nativeOverlayGroupHandle, int overlayId) {
        List<ArrowOverlay> overlays = this.overlays.get(nativeOverlayGroupHandle);
        if (overlays == null) {
            return -1;
        } else {
            for (int i = 0; i < overlays.size(); ++i) {
                ArrowOverlay ao = overlays.get(i);
                if (ao.getId() == overlayId) {
                    return ao.getValue();
                }
            }

            return -1;
        }
    }

    public List<ArrowOverlay> getOverlays(long nativeOverlayGroupHandle) {
        return this.overlays.get(nativeOverlayGroupHandle);
    }

    public void addOverlay(long nativeOverlayGroupHandle, ArrowOverlay overlay) {
        synchronized (this.overlays) {
            List<ArrowOverlay> overlayList = this.overlays.get(nativeOverlayGroupHandle);
            // The list is created with the group's first overlay; for an existing group the put
            // below stores the same list again.
            if (overlayList == null) {
                overlayList = new ArrayList<>();
            }

            overlayList.add(overlay);
            this.overlays.put(nativeOverlayGroupHandle, overlayList);
        }
    }

    public void setOverlays(long nativeOverlayGroupHandle, List<ArrowOverlay> overlays) {
        if (overlays != null) {
            // The caller's list itself is stored, not a copy, so later changes to it show up here;
            // a null list is ignored.
            this.overlays.put(nativeOverlayGroupHandle, overlays);
        }
    }

    public void removeOverlays(long nativeOverlayGroupHandle) {
        List<ArrowOverlay> overlays = this.overlays.get(nativeOverlayGroupHandle);
        if (overlays != null) {
            for (int i = 0; i < overlays.size(); ++i) {
                GLStreetViewEngine.nativeRemoveArraowOverlay(overlays.get(i).getId(), nativeOverlayGroupHandle);
            }

            this.overlays.remove(Long.valueOf(nativeOverlayGroupHandle));
        }
    }
}
