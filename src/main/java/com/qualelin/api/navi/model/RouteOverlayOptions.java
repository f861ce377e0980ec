package com.qualelin.api.navi.model;

/**
 * 导航线路覆盖物的样式（QualelinNaviViewOptions.getRouteOverlayOptions），未设置时用默认样式
 */
public class RouteOverlayOptions {
}
