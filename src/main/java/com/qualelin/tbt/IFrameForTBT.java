/*
 * Callback surface that a navigation engine drives. The engine asks for HTTP requests through
 * requestHttp and reports the state of route requests. It also pushes guidance data such as
 * navigation info, car position, sounds, cameras, facilities and track points. The cross, lane and
 * traffic panel views come as show and hide pairs. Only getPlayState and matchRouteChanged return
 * a value to the engine.
 */
package com.qualelin.tbt;

/**
 * 导航引擎回调接口：引擎通过它发出网络请求、报告算路结果和导航中的各种信息
 */
public interface IFrameForTBT {

    /**
     * Everything an HTTP request needs arrives in this one call: the URL, cookie, body bytes and
     * timeout, together with the request and task ids.
     */
    void requestHttp(int requestID, int taskId, int flag, String url, String cookie, byte[] data, int timeout);

    void setRouteRequestState(int requestStatus, int retCode);

    void updateNaviInfo(DGNaviInfo info);

    void updateDirectionNavi(DirectionNaviInfo info);

    void carLocationChange(CarLocation location);

    void playNaviSound(int type, String text);

    int getPlayState();

    void arriveWay(int wayIndex);

    void endEmulatorNavi();

    void offRoute(int status);

    void rerouteForTMC(int status, int jamDist, int jamTime);

    void tmcUpdate(int status, int jamDist, int jamTime);

    void routeDestroy();

    int matchRouteChanged(int routeIndex);

    void showCross(int retCode, byte[] data, byte[] visual, int width, int height);

    void hideCross();

    void showLaneInfo(byte[] laneActions, byte[] laneTypes);

    void hideLaneInfo();

    void showTrafficPanel(byte[] data);

    void hideTrafficPanel();

    void updateCameraInfo(CameraInfo[] cameraInfos);

    void updateTrafficFacility(TrafficFacilityInfo[] infos);

    void updateServiceFacility(ServiceFacilityInfo[] infos);

    void updateTrack(TrackPoint[] points);

    void notifyMessage(int hotPlugNotify, int startType, int goalType, String startName);

    void lockScreenNaviTips(String text, int image, int index);
}
