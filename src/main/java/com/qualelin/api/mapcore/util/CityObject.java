/*
 * Copies an OfflineMapCity's fields, then builds one state object per status code and selects the
 * current one from the source city's state. start() is handed to the current state object, so
 * whether it queues the city depends on that object's class. Listeners learn of a change only when
 * notifyStateChanged is called, which goes through the OfflineMapManager2 singleton.
 */
package com.qualelin.api.mapcore.util;

import android.content.Context;

import com.qualelin.api.maps.offlinemap.OfflineMapCity;

/**
 * 一个城市的离线数据及其下载状态。状态对象见 {@link CityStateImp}；getStatus() 与 getCityStateImp()、
 * setState(int) 与 setCityState(CityStateImp) 是同一状态的两种读写方式。
 */
public class CityObject extends OfflineMapCity {
    Context context;

    public CityStateImp defaultState;
    /**
     * 等待中；pendingStatus 是它的另一个名字。
     */
    public CityStateImp waitingState;
    public CityStateImp pendingStatus;
    /**
     * 下载中。
     */
    public CityStateImp updateStatus;
    CityStateImp unzipState;
    /**
     * 下载完成；到达 targetState 时地图重新加载离线数据。
     */
    public CityStateImp readyStatus;
    public CityStateImp targetState;
    /**
     * 删除后回到未下载。
     */
    public CityStateImp removedStatus;
    CityStateImp pausedState;
    CityStateImp errorState;
    CityStateImp netErrorState;
    CityStateImp newVersionState;

    private CityStateImp status;

    public CityObject(Context context, OfflineMapCity city) {
        this.context = context;
        setCity(city.getCity());
        setCode(city.getCode());
        setAdcode(city.getAdcode());
        setJianpin(city.getJianpin());
        setPinyin(city.getPinyin());
        setUrl(city.getUrl());
        setSize(city.getSize());
        setVersion(city.getVersion());
        setMd5(city.getMd5());
        setCompleteCode(city.getcompleteCode());

        // DefaultState serves codes 6, 3, -1, 101 and 7, WaitingState serves codes 2 and 0, and
        // plain CityStateImp serves codes 1 and 4, whose start and stop do nothing.
        defaultState = new DefaultState(6, this);
        removedStatus = defaultState;
        pausedState = new DefaultState(3, this);
        errorState = new DefaultState(-1, this);
        netErrorState = new DefaultState(101, this);
        newVersionState = new DefaultState(7, this);
        waitingState = new WaitingState(2, this);
        pendingStatus = waitingState;
        updateStatus = new WaitingState(0, this);
        unzipState = new CityStateImp(1, this);
        readyStatus = new CityStateImp(4, this);
        targetState = readyStatus;
        // Must run after the states exist: setState reads their codes, and a null entry would
        // throw NullPointerException.
        setState(city.getState());
    }

    public CityStateImp getStatus() {
        return status;
    }

    public CityStateImp getCityStateImp() {
        return status;
    }

    public void setCityState(CityStateImp state) {
        this.status = state;
    }

    @Override
    public int getState() {
        return status.getStateCode();
    }

    /**
     * 未知的状态码当作未下载。
     */
    @Override
    public void setState(int state) {
        // The nine codes are distinct, so at most one entry matches; setState(5) matches none and
        // leaves defaultState, after which getState() returns 6.
        CityStateImp[] states = {defaultState, pausedState, errorState, netErrorState, newVersionState,
                waitingState, updateStatus, unzipState, readyStatus};
        this.status = defaultState;
        for (CityStateImp s : states) {
            if (s.getStateCode() == state) {
                this.status = s;
            }
        }
    }

    /**
     * 开始或继续下载。
     */
    public void start() {
        status.enterWaitingState();
    }

    /**
     * 下载列表里的新版本。
     */
    public void refresh() {
        // Sets code 7 and notifies before start, so the start call goes to the new-version state's
        // enterWaitingState.
        setCityState(newVersionState);
        notifyStateChanged();
        start();
    }

    public void notifyStateChanged() {
        OfflineMapManager2.getInstance(context).notifyCityChanged(this);
    }

    /**
     * 校验得到的下载记录：换上它的地址、版本、校验值、状态与进度。
     */
    public void applyTask(DownloadTask task) {
        setUrl(task.getUrl());
        setVersion(task.getVersion());
        setMd5(task.getMd5());
        setCompleteCode(task.getCompleteCode());
        // Status goes last, through setState, so the record's code picks the matching state object
        // and an unknown code becomes 6.
        setState(task.status);
    }

    public DownloadTask toDownloadTask() {
        return new DownloadTask(this, context);
    }
}
