/*
 * Moves a city object into its waiting state: logs, switches state, calls notifyStateChanged, then
 * forwards the call to the now-current state.
 */
package com.qualelin.api.mapcore.util;

public class DefaultState extends CityStateImp {
    public DefaultState(int i, CityObject cityObj) {
        super(i, cityObj);
    }

    @Override
    public void enterWaitingState() {
        log(this.cityObject.waitingState);
        this.cityObject.setCityState(this.cityObject.waitingState);
        this.cityObject.notifyStateChanged();
        this.cityObject.getCityStateImp().enterWaitingState();
    }
}
