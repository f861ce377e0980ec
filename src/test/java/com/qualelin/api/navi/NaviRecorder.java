/*
 * Implements the navigation listener for the navigation tests by appending a short name for each
 * route, guidance and arrival callback to events, keeping NaviInfo updates and spoken texts in
 * their own lists, and ignoring the rest. Tests poll count or compare the whole events list, so
 * the order in which callbacks fire is what they check.
 */
package com.qualelin.api.navi;

import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;

import java.util.ArrayList;
import java.util.List;

/** Records the navigation callbacks the tests wait for, in order. */
class NaviRecorder implements QualelinNaviListener {

    /**
     * Names added by the callbacks below, such as "success", "start", "yaw" and "way" plus the
     * index; info updates and texts go to separate lists so they never appear here and cannot
     * break an exact comparison of the sequence.
     */
    final List<String> events = new ArrayList<String>();
    final List<NaviInfo> infos = new ArrayList<NaviInfo>();
    final List<String> texts = new ArrayList<String>();
    /**
     * -1 until onCalculateRouteFailure runs, then the last error code it received.
     */
    int failureCode = -1;

    /**
     * Counts exact matches only, so count("way") finds nothing; a waypoint must be asked for with
     * its index, for example "way0".
     */
    int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    @Override public void onCalculateRouteSuccess() { events.add("success"); }
    @Override public void onCalculateMultipleRoutesSuccess(int[] routeIds) { events.add("multiple"); }
    @Override public void onCalculateRouteFailure(int errorCode) { events.add("failure"); failureCode = errorCode; }
    @Override public void onStartNavi(int naviType) { events.add("start"); }
    @Override public void onNaviInfoUpdate(NaviInfo naviInfo) { infos.add(naviInfo); }
    @Override public void onGetNavigationText(int type, String text) { texts.add(text); }
    @Override public void onArriveDestination() { events.add("arrive"); }
    @Override public void onArrivedWayPoint(int wayPointIndex) { events.add("way" + wayPointIndex); }
    @Override public void onEndEmulatorNavi() { events.add("endEmulator"); }
    @Override public void onReCalculateRouteForYaw() { events.add("yaw"); }
    @Override public void onLocationChange(QualelinNaviLocation location) { }
    @Override public void onInitNaviFailure() { }
    @Override public void onInitNaviSuccess() { }
    @Override public void onTrafficStatusUpdate() { }
    @Override public void onReCalculateRouteForTrafficJam(int reason) { }
    @Override public void onGpsOpenStatus(boolean enabled) { }
    @Override public void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] facilityInfos) { }
    @Override public void showCross(QualelinNaviCross cross) { }
    @Override public void hideCross() { }
    @Override public void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] back, byte[] recommended) { }
    @Override public void hideLaneInfo() { }
    @Override public void updateServiceFacility(QualelinServiceFacilityInfo[] facilityInfos) { }
    @Override public void onGetLinkDetailInfo(String[] linkInfos, int linkCount) { }
    @Override public void onDirectionNaviInfo(NaviDirectionInfo directionInfo) { }
    @Override public boolean isSpeaking() { return false; }
}
