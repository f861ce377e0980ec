/*
 * Row data for RouteListAdapter: a reverse-geocoded address, a time and a status. Time has a
 * setter but no getter; the adapter displays the address and the status.
 */
package unnamed;

import com.qualelin.api.services.geocoder.RegeocodeAddress;

/**
 * 轨迹详情数据类
 *
 */
public class RouteItem2 {
    private RegeocodeAddress address;
    private String time;
    private String status;

    public RegeocodeAddress getAddress() {
        return address;
    }

    public void setAddress(RegeocodeAddress address) {
        this.address = address;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
