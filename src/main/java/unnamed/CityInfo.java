/*
 * Holds one city's name, size in bytes, state, code, province and progress, filled through plain
 * setters.
 */
package unnamed;

public class CityInfo {
    public String cityName;
    public long size;
    /**
     * Starts at 6, which the adapters' isNotDownloaded treats as not downloaded; progress starts
     * at -1.
     */
    public int state = 6;
    public String cityCode;
    /**
     * 所属省份（或合并后的分组名），已下载列表按它分组
     */
    public String provinceName;
    public int progress = -1;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
