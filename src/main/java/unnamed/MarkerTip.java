/*
 * Data for one tip bitmap (address, time, status and number), read by
 * MapMarkerManager.createTipBitmap. Time has no setter here, so it stays null.
 */
package unnamed;

/**
 * 标记提示类
 *
 */
public class MarkerTip {
    private String address;
    private String time;
    private String status;
    private int number;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
