package com.qualelin.api.navi;

import com.qualelin.api.navi.model.NaviDirectionInfo;
import com.qualelin.api.navi.model.NaviInfo;
import com.qualelin.api.navi.model.QualelinLaneInfo;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.api.navi.model.QualelinNaviLocation;
import com.qualelin.api.navi.model.QualelinNaviTrafficFacilityInfo;
import com.qualelin.api.navi.model.QualelinServiceFacilityInfo;

/**
 * 导航事件监听接口，通过 QualelinNavi.addQualelinNaviListener 注册
 */
public interface QualelinNaviListener {

    /** 导航初始化失败 */
    void onInitNaviFailure();

    /** 导航初始化成功 */
    void onInitNaviSuccess();

    /** 开始导航，naviType 为 QualelinNavi.GPSNaviMode 或 EmulatorNaviMode */
    void onStartNavi(int naviType);

    /** 路况信息更新 */
    void onTrafficStatusUpdate();

    /** 车辆位置变化 */
    void onLocationChange(QualelinNaviLocation location);

    /** 导航播报文字 */
    void onGetNavigationText(int type, String text);

    /** 模拟导航结束 */
    void onEndEmulatorNavi();

    /** 到达目的地 */
    void onArriveDestination();

    /** 单条路线算路成功 */
    void onCalculateRouteSuccess();

    /** 算路失败 */
    void onCalculateRouteFailure(int errorCode);

    /** 偏航后重新算路 */
    void onReCalculateRouteForYaw();

    /** 拥堵后重新算路 */
    void onReCalculateRouteForTrafficJam(int reason);

    /** 到达途经点，wayPointIndex 从 1 开始 */
    void onArrivedWayPoint(int wayPointIndex);

    /** GPS 开关状态 */
    void onGpsOpenStatus(boolean enabled);

    /** 导航信息更新 */
    void onNaviInfoUpdate(NaviInfo naviInfo);

    /** 交通设施（电子眼等）更新 */
    void onUpdateTrafficFacility(QualelinNaviTrafficFacilityInfo[] facilityInfos);

    /** 显示路口放大图 */
    void showCross(QualelinNaviCross cross);

    /** 隐藏路口放大图 */
    void hideCross();

    /** 显示车道信息 */
    void showLaneInfo(QualelinLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);

    /** 隐藏车道信息 */
    void hideLaneInfo();

    /** 多条路线算路成功 */
    void onCalculateMultipleRoutesSuccess(int[] routeIds);

    /** 服务设施更新 */
    void updateServiceFacility(QualelinServiceFacilityInfo[] facilityInfos);

    /** 道路附加信息 */
    void onGetLinkDetailInfo(String[] linkInfos, int linkCount);

    /** 方向导航信息更新 */
    void onDirectionNaviInfo(NaviDirectionInfo directionInfo);

    /** 是否正在播报语音 */
    boolean isSpeaking();
}
