/*
 * A city state: entering it adds the city to the offline download manager's tasks, and execute
 * moves the city to the paused state.
 */
package com.qualelin.api.mapcore.util;

/**
 * 等待中（2）与下载中（0）：在下载队列里，可以暂停。
 */
class WaitingState extends CityStateImp {
    WaitingState(int stateCode, CityObject cityObject) {
        super(stateCode, cityObject);
    }

    @Override
    public void enterWaitingState() {
        OfflineMapManager2.getInstance(cityObject.context).addTask(cityObject);
    }

    @Override
    public void execute() {
        log(cityObject.pausedState);
        // Task removal and the state change happen under the city's lock; listeners are notified
        // only after the lock is released.
        synchronized (cityObject) {
            OfflineMapManager2.getInstance(cityObject.context).removeTask(cityObject);
            cityObject.setCityState(cityObject.pausedState);
        }
        cityObject.notifyStateChanged();
    }
}
