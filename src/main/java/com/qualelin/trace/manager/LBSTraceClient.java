/*
 * Gives the app one entry point to the trace engine: each request method forwards its arguments
 * and listener to a TraceClient built from the Context given to the constructor. The constructor
 * also starts a background thread that builds an AppConfig, initializes ErrorReporter and calls
 * AuthManager.verify, sending message 0 to the handler when verification leaves a non-zero status.
 * Most request methods first return silently when the core is null or the public auth flag is
 * false, so a blocked call never passes its listener on. The driving-behaviour statistics pair,
 * startStatistics then endStatistics, skips these checks.
 */
package com.qualelin.trace.manager;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.qualelin.trace.auth.AuthManager;
import com.qualelin.trace.core.LocationMode;
import com.qualelin.trace.core.LocationStyle;
import com.qualelin.trace.core.Trace;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.engine.TraceJni;
import com.qualelin.trace.listener.OnEntityListener;
import com.qualelin.trace.listener.OnGeoFenceListener;
import com.qualelin.trace.listener.OnStartTraceListener;
import com.qualelin.trace.listener.OnStopTraceListener;
import com.qualelin.trace.listener.OnTrackListener;
import com.qualelin.trace.listener.OnUpCompleteListener;
import com.qualelin.trace.listener.SensorInfoListener;
import com.qualelin.trace.module.DrivingBehaviorResult;
import com.qualelin.trace.module.request.Entity;
import com.qualelin.trace.module.request.Fence;
import com.qualelin.trace.module.request.Historyalarm;
import com.qualelin.trace.module.request.Track;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.model.AppConfig;
import com.qualelin.trace.net.ErrorReporter;
import com.qualelin.trace.net.LogWriter;

public class LBSTraceClient {
    /**
     * Created once in the constructor and never reassigned in this class; every forwarding method
     * reads it.
     */
    private TraceClient lbsTraceCore;
    /**
     * Starts true and is never changed inside this class; because it is public, a caller that sets
     * it false makes most methods below return without doing anything, while getSoVersion,
     * setSensorListener, startStatistics, endStatistics and onDestroy ignore it.
     */
    public boolean auth = true;
    /**
     * Context from the constructor, reused by queryRealtimeLoc, setLocationCustom and the
     * statistics log entries; syncDataUp takes its own context instead.
     */
    private Context mcontext;
    private Handler handler;

    {
        // Built in an instance initializer, which runs before the constructor body, so the handler
        // exists before the verification thread can send to it. The no-argument Handler binds to
        // the Looper of the constructing thread, so the client must be created on a thread that
        // has one.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public LBSTraceClient(final Context context) {
        mcontext = context;
        lbsTraceCore = new TraceClient(context);
        // Configuration and verification run off the calling thread, so the constructor returns
        // before the auth result is known, and requests made right away are not held back by it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Starts null so that verify below always receives a value: null when the builder
                // threw, or the built config when only ErrorReporter.init failed.
                AppConfig config =null;
                try {
                    config = new AppConfig.Builder("trace","1.1.02","123","").setExtras(new String[]{"com.qualelin.trace"}).build();
                    ErrorReporter.init(context, config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so verification happens even when config creation or
                // error-reporter setup failed.
                AuthManager.verify(context, config);
                // authStatus is a static field read after verify returns; any value other than 0
                // sends message 0.
                if (AuthManager.authStatus != 0) {
                    handler.sendEmptyMessage(0);

                }
            }
        }).start();


    }


    /**
     * Static, so the native version string is available without constructing a client or passing
     * verification.
     */
    public static String getSoVersion() {
        return TraceJni.getVersion();
    }


    /**
     * 新增实时 Entity </br>
     *
     * @param entity 实时定位对象
     * @param listener 添加 entity 的监听
     *
     * @see Entity
     *
     */
    public void addEntity(Entity entity, OnEntityListener listener) {

        // Same two guards as most methods below: nothing is sent and the listener is never called
        // when the core is missing or auth is false.
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.addEntity(entity, listener);
    }


    /**
     * 添加 Entity 列</br>
     *
     * @param entity 实时定位对象
     * @param listener 添加 Entity 列 的监听
     *
     * @see Entity
     *
     */
    public void addEntitycolumn(Entity entity, OnEntityListener listener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.addEntityColumn(entity, listener);
    }

    /**
     * 添加动态轨迹属性列 </br>
     *
     *
     * @see Track
     *
     */
    public void addTrackcolumn(Track track , OnTrackListener listener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.addTrackColumn(track, listener);
    }

    /**
     * 创建围栏</br>
     *
     *
     * @see Fence
     *
     */
    public void createFence(Fence fence,OnGeoFenceListener geoFenceListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;

        lbsTraceCore.createFence(fence, geoFenceListener);
    }


    /**
     * 根据Entity标识删除实时位置</br>
     *
     *
     *
     */
    public  final void deleteEntity(Entity entity, OnEntityListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.deleteEntity(entity, onEntityListener);
    }

    /**
     * 删除实时位置Entity列</br>
     */
    public void deleteEntitycolumn(Entity entity, OnEntityListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.deleteEntityColumn(entity, onEntityListener);
    }

    /**
     * 根据gid删除围栏</br>
     *
     *
     */
    public void deleteFence(int gid, int fenceid, OnGeoFenceListener onGeoFenceListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.deleteFence(gid, fenceid, onGeoFenceListener);
    }


    /**
     * 删除动态轨迹属性列</br>
     *
     *@param track 需要删除的轨迹属性
     *@param onEntityListener 删除轨迹属性列的监听
     *
     */
    public void deleteTrackcolum(Track track, OnTrackListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.deleteTrackColumn(track, onEntityListener);
    }


    /**
     * 获取所有围栏</br>
     *
     */
    public void getListFence(long gid, String fenceid, String creator, OnGeoFenceListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        // gid and fenceid are passed through unchanged; here gid is a long and fenceid a String,
        // while deleteFence takes both as ints.
        lbsTraceCore.listFences(gid, fenceid, creator, onEntityListener);
    }

    /**
     * 请求该 Entity 最新实时位置。 如需查询轨迹，请使用轨迹查询对应接口。</br>
     *
     * @param entity
     * @param onEntityListener
     * @see Entity
     */

    public final void listEntity(Entity entity, OnEntityListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.listEntities(entity, onEntityListener);
    }

    /**
     * 查询 Entity 列</br>
     *
     * @param entity
     * @param onEntityListener
     * @see Entity
     */
    public void listEntitycolumn(Entity entity, OnEntityListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.listEntityColumns(entity, onEntityListener);
    }

    /**
     * 查询动态轨迹属性列</br>
     *
     * @param track
     *             轨迹属性
     * @param onEntityListener
     * @see Track
     */
    public void listTrackcolumn(Track track, OnTrackListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.listTrackColumns(track, onEntityListener);
    }

    /**
     * 销毁资源，如果关闭应用建议调用此接口
     *
     */
    public final void onDestroy() {
        // Checks only the core, so release still runs after auth has been set false.
        if (lbsTraceCore == null)
            return;
        lbsTraceCore.release();
    }

    /**
     * 查询围栏历史报警信息</br>
     *
     *
     */
    public void queryFenceHistoryAlarmInfo(Historyalarm historyalarm, OnGeoFenceListener onGeoFenceListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.queryHistoryAlarm(historyalarm, onGeoFenceListener);
    }

    /**
     * 查询轨迹点集合</br>
     *
     * @param request 参数设置
     * @param onTrackListener 查询历史轨迹的监听
     */
    public void queryHistory(TrackRequest request, OnTrackListener onTrackListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.queryTrackHistory(request, onTrackListener);
    }

    /**
     * 围栏监测状态查询</br>
     *
     *
     */
    public void queryMonitoredStatus(long gid, int fenceid, String monitoredPersons, OnGeoFenceListener onGeoFenceListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.queryFenceStatus(gid, fenceid, monitoredPersons, onGeoFenceListener);
    }

    public void queryRealtimeLoc(OnEntityListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        // Uses the context stored by the constructor, not one supplied by the caller.
        lbsTraceCore.requestLocation(mcontext, onEntityListener);
    }

    /**
     * 设置客户端定位频率
     *
     * @param gather   	采集周期
     * @param pack 	打包周期
     * @param send	发送参数
     * @return 是否设置成功
     */
    public boolean setInterval(int gather, int pack, int send) {
        // Returns false both when a guard blocks the call and when TraceClient rejects the values,
        // so a false result does not say which happened.
        if (lbsTraceCore == null)
            return false;
        if (auth == false)
            return false;
        return lbsTraceCore.setInterval(gather, pack, send);
    }


    public void setLocationCustom(Location location) {
        // A null location is dropped before any other check.
        if (location == null)
            return;
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.reportLocation(location,mcontext);
    }

    /**
     * 设置定位模式
     */
    public void setLocationMode(LocationMode locationMode) {
        // Checks the argument and auth but, unlike its neighbours, not the core.
        if (locationMode == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.setLocationMode(locationMode);
    }

    /**
     * 设置定位风格
     */

    public void setLocationSytle(LocationStyle locationStyle) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.setLocationStyle(locationStyle);
    }

    public void setSensorListener(final SensorInfoListener sensorInfoListener) {
        if (lbsTraceCore == null)
            return;
        // No auth check here: the sensor listener is registered even when auth is false.
        lbsTraceCore.registerSensorListener(sensorInfoListener);
    }

    /**
     * Neither guard applies; the start time in milliseconds is queued to LogWriter under the
     * behaviouralAnalysis tag before the native statistics start.
     */
    public void startStatistics() {
        LogWriter.getInstance().enqueue("behaviouralAnalysis", "驾驶行为开始时间：" + System.currentTimeMillis(), 1, mcontext);
        TraceJni.statisticsStart();
    }

    /**
     * Logs the end time the same way, then returns whatever DrivingBehaviorResult
     * TraceClient.stopStatistics produces; with no core or auth check, this runs even when auth is
     * false.
     */
    public DrivingBehaviorResult endStatistics() {
        LogWriter.getInstance().enqueue("behaviouralAnalysis", "驾驶行为结束时间：" + System.currentTimeMillis(), 1, mcontext);
        return lbsTraceCore.stopStatistics();
    }

    /**
     * 开启轨迹接口功能</br>
     *
     * @param trace   轨迹服务封装的类
     * @param onEntityListener 轨迹服务的监听器
     * @see Trace
     */
    public void startTrace(Trace trace, OnStartTraceListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;

        lbsTraceCore.startTrace(trace, onEntityListener);
    }

    /**
     * 结束轨迹接口功能</br>
     *
     * @param trace  轨迹服务封装的类
     * @param onEntityListener  关闭轨迹服务的监听器
     */
    public void stopTrace(Trace trace, OnStopTraceListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.stopTrace(trace, onEntityListener);
    }

    /**
     * 同步上报数据接口功能</br>
     *
     * @param context           上下文
     * @param upCompleteListener 轨迹上传后的监听
     */
    public void syncDataUp(Context context, OnUpCompleteListener upCompleteListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        // Passes the caller's context rather than the stored one.
        lbsTraceCore.startUpload(context, upCompleteListener);
    }

    /**
     * 修改 Entity 位置参数</br>
     *
     *@param entity
     *
     *@param onEntityListener 修改 Entity 位置参数监听
     *
     * @see Entity
     */
    public void updateEntity(Entity entity, OnEntityListener onEntityListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.updateEntity(entity, onEntityListener);
    }

    /**
     * 更新围栏</br>
     *
     *
     * @see Fence
     *
     */
    public void updateFence(Fence fence, OnGeoFenceListener onGeoFenceListener) {
        if (lbsTraceCore == null)
            return;
        if (auth == false)
            return;
        lbsTraceCore.updateFence(fence, onGeoFenceListener);
    }


}
