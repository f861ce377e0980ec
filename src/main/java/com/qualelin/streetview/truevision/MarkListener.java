/*
 * Callback contract for a mark being selected by label id and for the street-view station
 * changing.
 */
package com.qualelin.streetview.truevision;

import com.qualelin.streetview.moudle.StationInfoEx;

public interface MarkListener {
    public void onMarkSelected(int labelId);

    public void onStationChanged(StationInfoEx stationInfoEx, boolean fromMarker);
}
