/*
 * Public facade for offline map downloads. It forwards each request to the shared
 * OfflineMapManager2 instance and reads city and province lists from that instance's store. init
 * registers one listener on OfflineMapManager2 that re-posts progress, check, removal and
 * list-reload events to the caller's OfflineMapDownloadListener through callbackHandler. Calls
 * that cover several cities post one task per city on taskHandler. destroy clears the listener,
 * the map controller and both handlers, and posting methods must not be called after it.
 */
package com.qualelin.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qualelin.api.mapcore.util.AppUtil2;
import com.qualelin.api.mapcore.util.CityObject;
import com.qualelin.api.mapcore.util.ErrorLogger;
import com.qualelin.api.mapcore.util.OfflineMapManager2;
import com.qualelin.api.mapcore.util.OfflineMapStore;
import com.qualelin.api.maps.QualelinException;
import com.qualelin.api.maps.MapController;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图下载管理器
 *
 */
public final class OfflineMapManager {
    private OfflineMapDownloadListener listener;
    private Context context;
    /**
     * Shared instance from OfflineMapManager2.getInstance; every request method goes through it.
     */
    OfflineMapManager2 downloadManager;
    /**
     * Replaced by the store reference each time onFinished fires, so the getters below read the
     * latest list.
     */
    OfflineMapStore cityData;

    /**
     * Both handlers are created with no Looper argument, so they bind to the constructing thread's
     * Looper; that thread must have one. Listener callbacks and queued city tasks then run on it.
     */
    private Handler callbackHandler = new Handler();
    private Handler taskHandler = new Handler();
    private MapController mapController;

    /**
     * OfflineMapManager构造函数
     */
    public OfflineMapManager(Context context,
                             OfflineMapDownloadListener mOfflineMapDownloadListenerImp) {
        this.listener = mOfflineMapDownloadListenerImp;
        init(context);
    }

    /**
     * The map controller given here has its offline data reloaded when a city's state matches its
     * target state.
     */
    public OfflineMapManager(Context context,
                             OfflineMapDownloadListener mOfflineMapDownloadListenerImp, MapController mapController) {
        this.listener = mOfflineMapDownloadListenerImp;
        this.mapController = mapController;
        init(context);
    }

    private void init(Context context) {
        // Only the application context is kept, although OfflineMapManager2.getInstance below
        // receives the context that was passed in.
        this.context = context.getApplicationContext();
        this.downloadManager = OfflineMapManager2.getInstance(context);
        this.cityData = this.downloadManager.store;

        downloadManager
                .setListener(new OfflineMapManager2.OfflineMapListener() {
                    @Override
                    public void onCityUpdated(final CityObject cityObject) {
                        // The listener check happens when the event arrives, so events after
                        // destroy() post nothing to the handler that destroy has set to null.
                        if (listener != null && cityObject != null) {
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownload(cityObject.getCityStateImp().getStateCode(),
                                            cityObject.getcompleteCode(),
                                            cityObject.getCity());
                                }
                            });

                        }
                        if (mapController != null) {
                            // Setting the flag false and then true makes the controller reload
                            // offline data once the city reaches its target state.
                            if (cityObject.getCityStateImp().isSameState(cityObject.targetState)) {
                                mapController.setLoadOfflineData(false);
                                mapController.setLoadOfflineData(true);
                            }
                        }
                    }

                    @Override
                    public void onDownloadResult(final boolean success,
                                                 final CityObject cityObject) {
                        if (listener != null) {
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCheckUpdate(
                                            success,
                                            cityObject == null ? null
                                                    : cityObject.getCity());
                                }
                            });
                        }
                    }

                    @Override
                    public void onCityRemoved(final CityObject cityObject) {
                        if (listener != null && cityObject != null) {
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removal counts as successful when the city's state equals
                                    // its default state; the description is always empty here.
                                    if (cityObject.getCityStateImp().equals(
                                            cityObject.defaultState)) {
                                        listener.onRemove(true, cityObject
                                                .getCity(), "");
                                    } else {
                                        listener.onRemove(false, cityObject
                                                .getCity(), "");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinished() {
                        // The store is re-read before the listener is told to reload, so getters
                        // called from reloadCityList see the new data.
                        cityData = downloadManager.store;
                        if (listener != null) {
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.reloadCityList();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 恢复下载离线地图
     *
     * @param cityName 城市名字
     */
    public void downloadByCityName(String cityName) throws QualelinException {
        // Passes straight to pauseCity, with no network or null check, unlike the list and
        // province variants.
        downloadManager.pauseCity(cityName);
    }

    /**
     * 批量恢复城市离线地图.
     *
     * @param cityNames 城市名列表
     */
    public void downloadByCityNames(final List<String> cityNames)
            throws QualelinException {
        // Throws QualelinException when there is no network or the list is null; any other error is
        // logged and swallowed. Each name is queued as its own task, so this returns before any
        // city is handled.
        try {
            checkNetwork();
            if (cityNames == null)
                throw new QualelinException("无效的参数 - IllegalArgumentException");
            for (final String cityName : cityNames) {
                // Each queued task captures its own final name, so the tasks run in list order
                // after this method returns.
                taskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadManager.pauseCity(cityName);
                    }
                });
            }
        } catch (Throwable e) {
            if (e instanceof QualelinException)
                throw (QualelinException) e;
            ErrorLogger.logException(e, "OfflineMapManager", "downloadByCityNames");
        }
    }

    /**
     * 恢复下载指定省份的离线地图.
     *
     * @param provinceName City级别的省份名称
     */
    public void downloadByProvinceName(String provinceName)
            throws QualelinException {
        try {
            checkNetwork();
            // An unknown province throws QualelinException. A province whose city list is null
            // throws inside the loop instead, and that error is logged and swallowed by the catch
            // below.
            OfflineMapProvince province = getItemByProvinceName(provinceName);
            if (province == null)
                throw new QualelinException("无效的参数 - IllegalArgumentException");

            for (final OfflineMapCity city : province.getCityList()) {
                final String cityName = city.getCity();
                taskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadManager
                                .pauseCity(cityName);
                    }
                });
            }
        } catch (Throwable e) {
            if (e instanceof QualelinException)
                throw (QualelinException) e;
            ErrorLogger.logException(e,
                    "OfflineMapManager", "downloadByProvinceName");
        }
    }

    /**
     * 删除已下载的离线地图
     */
    public void remove(String cityOrProvinceName) {
        // A name the download manager already knows is cancelled at once on the caller's thread;
        // otherwise it is treated as a province and each of its cities is cancelled by a queued
        // task.
        if (downloadManager.hasCity(cityOrProvinceName)) {
            downloadManager.cancelCity(cityOrProvinceName);
        } else {
            OfflineMapProvince province = cityData
                    .findProvince(cityOrProvinceName);
            if (province == null || province.getCityList() == null) {
                if (listener != null) {
                    // This failure is reported synchronously on the caller's thread, not through
                    // callbackHandler like the other callbacks.
                    listener.onRemove(false, cityOrProvinceName, "没有该城市");
                }
                return;
            }
            for (final OfflineMapCity city : province.getCityList()) {
                final String cityName = city.getCity();
                taskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadManager
                                .cancelCity(cityName);
                    }
                });
            }
        }
    }

    /**
     * 获取离线地图所有离线城市和对应省份列表
     */
    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        // All getters read cityData, so they reflect the store as of the last onFinished.
        return cityData.getProvinces();
    }


    /**
     * 根据城市名称获取该城市
     */
    public OfflineMapCity getItemByCityName(String cityName) {
        return cityData.findCity(cityName);
    }

    /**
     * 根据省份名称获取该省份
     */
    public OfflineMapProvince getItemByProvinceName(String provinceName) {
        return cityData.findProvince(provinceName);
    }


    /**
     * 获取所有满足下载条件的城市列表
     */
    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return cityData.getAllCities();
    }

    /**
     * 获取下载中的城市列表
     */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return cityData.getPendingCities();
    }

    /**
     * 获取下载中的省份列表
     */
    public ArrayList<OfflineMapProvince> getDownloadingProvinceList() {
        return cityData.getPendingProvinces();
    }

    /**
     * 获取已下载的城市列表
     */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return cityData.getFinishedCities();
    }

    /**
     * 获取已下载的省份列表
     */
    public ArrayList<OfflineMapProvince> getDownloadOfflineMapProvinceList() {
        return cityData.getFinishedProvinces();
    }

    private void updateCity(String cityName) throws QualelinException {
        downloadManager.updateCity(cityName);
    }

    /**
     * 更新城市
     *
     * @param cityName 指定城市名称
     */
    public void updateOfflineCityByName(String cityName) throws QualelinException {
        updateCity(cityName);
    }

    /**
     * 更新省份
     *
     * @param provinceName 指定省份名称
     */
    public void updateOfflineMapProvinceByName(String provinceName) throws QualelinException {
        // Province names go through the same updateCity call as city names.
        updateCity(provinceName);
    }

    private void checkUpdateCity(String cityName) throws QualelinException {
        downloadManager.downloadCity(cityName);
    }

    /**
     * 手动检查更新城市地图
     */
    public void checkUpdateOfflineCityByName(String cityName)
            throws QualelinException {
        checkUpdateCity(cityName);
    }

    /**
     * 判断网络是否连接
     */
    private void checkNetwork() throws QualelinException {
        // Used only by the two batch download methods; the other request methods do not check the
        // network.
        if (!AppUtil2.isNetworkConnected(context)) {
            throw new QualelinException("http连接失败 - ConnectionException");
        }
    }

    public void restart() {
    }

    /**
     * 停止所有任务
     */
    public void stop() {
        downloadManager.updateAllCities();
    }

    /**
     * 停掉特定城市的任务
     *
     * @param cityName 非空的城市名称
     */
    public void stopCity(String cityName) throws QualelinException {
        // TextUtils.isEmpty is true for both null and "", so both are rejected before anything
        // reaches the download manager.
        if (TextUtils.isEmpty(cityName)) {
            throw new QualelinException("cityName不能为空!");
        }
        downloadManager.refreshCity(cityName);
    }

    /**
     * 暂停任务，等待resume
     */
    public void pause() {
        downloadManager.downloadFirstPending();
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // The download manager is destroyed first, before the listener, controller and handlers
        // are cleared. Pending callbacks and queued city tasks are discarded, not run. After this,
        // downloadByCityNames, downloadByProvinceName and province removal will fail on the null
        // taskHandler.
        downloadManager.destroy();
        clearListener();
        mapController = null;
        callbackHandler.removeCallbacksAndMessages(null);
        callbackHandler = null;
        taskHandler.removeCallbacksAndMessages(null);
        taskHandler = null;
    }

    private void clearListener() {
        listener = null;
    }


    /**
     * 清空所有任务
     */
    public void cancelAll() {
        downloadManager.downloadAllCities();
    }


    /**
     * 离线地图下载接口
     */
    public interface OfflineMapDownloadListener {
        /**
         * 检查更新回调
         *
         * @param hasNew   是否有新版本
         * @param cityName 城市名
         */
        void onCheckUpdate(boolean hasNew, String cityName);

        /**
         * 下载及解压缩回调
         *
         * @param state        状态码
         * @param completeCode 完成进度
         * @param cityName     城市名称
         */
        void onDownload(int state, int completeCode, String cityName);

        /**
         * 删除指定离线地图的回调
         *
         * @param success  是否删除成功
         * @param cityName 城市名称
         * @param describe 描述信息
         */
        void onRemove(boolean success, String cityName, String describe);

        /**
         * 城市信息更新地址回调接口
         */
        void reloadCityList();

    }

}
