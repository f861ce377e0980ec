package com.qualelin.api.navi;

/**
 * 导航界面的按钮事件监听接口
 */
public interface QualelinNaviViewListener {

    /** 点击设置按钮 */
    void onNaviSetting();

    /** 点击退出导航 */
    void onNaviCancel();

    /** 点击返回，返回 true 表示已处理 */
    boolean onNaviBackClick();

    /** 地图模式变化（车头朝上或正北朝上） */
    void onNaviMapMode(int mode);

    /** 点击转向图标 */
    void onNaviTurnClick();

    /** 点击下一道路名称 */
    void onNextRoadClick();

    /** 点击全览按钮 */
    void onScanViewButtonClick();

    /** 地图锁定状态变化 */
    void onLockMap(boolean isLock);

    /** 拥堵重新规划，返回 true 表示由调用方处理 */
    boolean onReRouteForTraffic();
}
