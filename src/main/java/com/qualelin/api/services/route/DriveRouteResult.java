package com.qualelin.api.services.route;

/**
 * 驾车路径规划的结果，{@link RouteSearch.OnRouteSearchListener#onDriveRouteSearched} 的参数。驾车路线由导航引擎计算，检索服务不发起驾车请求。
 */
public class DriveRouteResult {
}
