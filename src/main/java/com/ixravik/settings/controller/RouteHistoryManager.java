/*
 * Front end for route history with one save method per travel mode (car, bus, on foot), plus load
 * and clear by RouteType. Each method forwards straight to the matching static RouteHelper call,
 * so this class keeps no history state of its own.
 */
package com.ixravik.settings.controller;

import android.content.Context;

import com.ixravik.map.model.RouteType;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.IFootRouteResult;

import java.util.List;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

import unnamed.RouteHelper;
import unnamed.RouteHistoryItem;

/**
 * 历史轨迹点相关管理
 */
@KeepName
@KeepPublicClassMembers
public class RouteHistoryManager {

    private Context context;

    public RouteHistoryManager(Context context) {
       this.context = context;
    }

    public void saveCarRouteHistory(ICarRouteResult route){
        RouteHelper.saveCarHistory(route);
    }

    public void saveBusRouteHistory(IBusRouteResult route){
        RouteHelper.saveBusHistory(route);
    }

    public void saveOnFootHistory(IFootRouteResult route){
        RouteHelper.saveFootHistory(route);
    }

    /**
     * The list comes straight from RouteHelper.loadHistory for the given type; nothing is copied
     * or filtered here.
     */
    public List<RouteHistoryItem> getRouteHistoryList(RouteType routeType) {
        return RouteHelper.loadHistory(routeType);
    }

    public void deleteHistory(RouteType type, Context context) {
        RouteHelper.clearHistory(type);
    }

    /**
     * 清除轨迹历史类型点cookie
     */
    public void delHistoryCookie() {
        // Clears all three modes this class handles, whereas deleteHistory clears only the one
        // type it is given.
        RouteHelper.clearHistory(RouteType.CAR);
        RouteHelper.clearHistory(RouteType.BUS);
        RouteHelper.clearHistory(RouteType.ONFOOT);
    }
}
