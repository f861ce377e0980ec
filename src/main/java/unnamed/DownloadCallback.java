/*
 * Receives download updates: state changes, progress over several cities, and results with or
 * without a message.
 */
package unnamed;

/**
 * 离线地图下载回调接口
 */
public interface DownloadCallback {

    void onStateChanged(int state);

    void onCityProgress(int currentCity, int totalCities, String progress);

    void onResult(boolean success, String cityName);

    void onResultDetail(boolean success, String message, String cityName);
}
