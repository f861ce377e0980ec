/*
 * Client entry point that starts and stops tracing through LBSTraceService and forwards entity,
 * fence, track and column requests to ApiRequests. Listeners are static and the first one set
 * wins: each call stores its listener only when none is stored, so a later, different listener is
 * ignored until release clears the field. startTrace validates the Trace, packs it into an intent
 * Bundle, then starts and binds the service. TraceServiceConnection receives this client, and
 * setClientMessenger stores the service Messenger that stopTrace and setInterval send through. The
 * constructor initialises the native engine and release destroys it, so each construction should
 * be paired with one release.
 */
package com.qualelin.trace.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.qualelin.trace.api.ApiRequests;
import com.qualelin.trace.location.SensorInfoRegistry;
import com.qualelin.trace.engine.JniCallback;
import com.qualelin.trace.engine.NaviStatisticsResult;
import com.qualelin.trace.engine.TraceJni;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.TraceLog;
import com.qualelin.trace.listener.OnEntityListener;
import com.qualelin.trace.listener.OnGeoFenceListener;
import com.qualelin.trace.listener.OnServiceListener;
import com.qualelin.trace.listener.OnStartTraceListener;
import com.qualelin.trace.listener.OnStopTraceListener;
import com.qualelin.trace.listener.OnTrackListener;
import com.qualelin.trace.listener.OnUpCompleteListener;
import com.qualelin.trace.listener.SensorInfoListener;
import com.qualelin.trace.module.DrivingBehaviorResult;
import com.qualelin.trace.module.TraceLocation;
import com.qualelin.trace.module.request.Entity;
import com.qualelin.trace.module.request.Fence;
import com.qualelin.trace.module.request.Historyalarm;
import com.qualelin.trace.module.request.Track;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.service.LBSTraceService;
import com.qualelin.trace.service.TraceServiceConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TraceClient {

    /**
     * Messenger to the service, set by setClientMessenger; stopTrace treats null as not started.
     */
    private Messenger clientMessenger = null;

    /**
     * Wraps replyHandler, whose no-argument Handler binds to the constructing thread's Looper, so
     * replies are handled on that thread, which needs a Looper.
     */
    private Messenger replyMessenger = null;

    private TraceCallbackHandler replyHandler = null;

    private ServiceConnection serviceConnection = null;

    /**
     * Set by startTrace and cleared by release, so unbindService runs only after a bind.
     */
    private boolean serviceBound = false;

    /**
     * The static listener fields are shared by every client; the first stored listener stays until
     * release or a direct assignment replaces it.
     */
    public static OnTrackListener trackListener = null;

    public static OnServiceListener serviceListener = null;

    public static OnEntityListener entityListener = null;

    public static OnGeoFenceListener geoFenceListener = null;

    public static OnStartTraceListener startListener = null;

    /**
     * release leaves stopListener and serviceListener set.
     */
    public static OnStopTraceListener stopListener = null;

    /**
     * Static defaults that startTrace sends as ordinals; setLocationMode and setLocationStyle
     * write these shared fields, falling back to High_Accuracy and LOCATION on null.
     */
    public static LocationMode locationMode = LocationMode.High_Accuracy;

    public static LocationStyle locationStyle = LocationStyle.LOCATION;

    private Context context;

    /**
     * Single worker thread, so location requests and sensor registrations run one at a time, in
     * the order they were submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    public TraceClient(Context context) {
        this.context = context;
        this.serviceConnection = new TraceServiceConnection(this);
        this.replyHandler = new TraceCallbackHandler();
        this.replyMessenger = new Messenger(replyHandler);
        // 与 release 中的 TraceJni.destroy 成对
        TraceJni.init(new JniCallback() {
            @Override
            public void onMotionStatusChanged(int soMotionStatus) {
                TraceLog.info("motion status " + soMotionStatus);
            }
        }, "", "");
    }

    /**
     * Returns the service messenger, not replyMessenger, and is null before the connection sets
     * it.
     */
    public Messenger getMessenger() {
        return clientMessenger;
    }

    /**
     * Like every API wrapper here, it stores the listener only if none is set, then calls
     * ApiRequests with the fixed last argument 1.
     */
    public void deleteFence(int serviceId, int gfId, OnGeoFenceListener listener) {
        if (geoFenceListener == null) {
            geoFenceListener = listener;
        }
        ApiRequests.deleteFence(context, serviceId, gfId, 1);
    }

    public void queryFenceStatus(long serviceId, int gfId, String entityName, OnGeoFenceListener listener) {
        if (geoFenceListener == null) {
            geoFenceListener = listener;
        }
        ApiRequests.queryFenceStatus(context, serviceId, entityName, gfId, 1);
    }

    public void listFences(long serviceId, String yourfence, String entityName, OnGeoFenceListener listener) {
        if (geoFenceListener == null) {
            geoFenceListener = listener;
        }
        ApiRequests.listFences(context, serviceId, yourfence, entityName, 1);
    }

    public void requestLocation(Context context, OnEntityListener entityListener) {
        if (TraceClient.entityListener == null) {
            TraceClient.entityListener = entityListener;
        }
        try {
            // Creating or starting the provider may throw; the error is logged and the request
            // still goes ahead.
            LocationReporter.getProvider(context);
        } catch (Exception e) {
            TraceLog.error("轨迹sdk无法启动定,请检查相关定位配置!");
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // With no provider, for example in the customer style, the listener receives null;
                // the listener called is the static one read at run time, not necessarily the
                // argument.
                TraceLocation location = LocationReporter.sharedProvider != null ? LocationReporter.sharedProvider.getTraceLocation() : null;
                TraceClient.entityListener.onReceiveLocation(location);
            }
        });
    }

    public void startUpload(Context context, OnUpCompleteListener listener) {
        // Each call starts a new UploadTask thread with the fixed value 30.
        new UploadTask(context, listener, 30).start();
    }


    public void reportLocation(Location location, Context context) {
        LocationReporter.reportLocation(location, context);
    }

    /**
     * Receives the service's Messenger; once it is set, stopTrace and setInterval can reach the
     * service.
     */
    public void setClientMessenger(Messenger serviceMessenger) {
        this.clientMessenger = serviceMessenger;
    }

    public void setLocationMode(LocationMode locationMode) {
        if (locationMode == null) {
            this.locationMode = LocationMode.High_Accuracy;
        } else {
            this.locationMode = locationMode;
        }
    }

    public void setLocationStyle(LocationStyle style) {
        if (style == null) {
            this.locationStyle = LocationStyle.LOCATION;
        } else {
            this.locationStyle = style;
        }
    }

    /**
     * Listener callbacks from validation run synchronously on the caller's thread.
     */
    public void startTrace(Trace trace, OnStartTraceListener listener) {
        if (trace == null) {
            TraceLog.info("startTrace trace is null");
            return;
        }
        // NO_CONNECT traces return before any listener is stored or the service is started.
        int noConnect = Trace.UploadMode.NO_CONNECT.ordinal();
        if (trace.getTraceType() == noConnect) {
            TraceLog.info("trace is noConnect");
            return;
        }
        if (TraceClient.startListener == null) {
            TraceClient.startListener = listener;
        }

        Intent serviceIntent = new Intent(context, LBSTraceService.class);
        Bundle intentData = new Bundle();
        // Validation checks a positive serviceId, then ak, then entityName; the first failure
        // reports paramErrorCode 10002 with a message naming the field and returns without
        // starting the service.
        if (trace.getServiceId() <= 0) {
            if (TraceClient.startListener != null) {
                TraceClient.startListener.onTraceCallback(TraceStatus.paramErrorCode,
                        TraceStatus.serviceIdErrorMessage);
            }
            TraceLog.info("serviceId is invalid");
            return;
        }

        if (TextUtils.isEmpty(trace.getAk())) {
            if (TraceClient.startListener != null) {
                TraceClient.startListener.onTraceCallback(TraceStatus.paramErrorCode,
                        TraceStatus.akErrorMessage);
            }
            TraceLog.info("ak is empty String or null");
            return;
        }
        if (TextUtils.isEmpty(trace.getEntityName())) {
            if (TraceClient.startListener != null) {
                TraceClient.startListener.onTraceCallback(TraceStatus.paramErrorCode,
                        TraceStatus.entityNameErrorMessage);
            }
            TraceLog.info("entityName is empty String or null");
            return;
        }
        String entityName = trace.getEntityName();
        long serviceId = trace.getServiceId();
        String ak = trace.getAk();
        // mcode is not validated and may be null; pcn comes from the context.
        String mcode = trace.getMcode();
        String pcn = CommonUtils.getPcn(context);

        intentData.putString("entityName", entityName);
        intentData.putLong("serviceId", serviceId);
        intentData.putString("ak", ak);
        intentData.putString("mcode", mcode);
        intentData.putString("pcn", pcn);
        intentData.putInt("traceType", trace.getTraceType());
        // Mode and style travel as ordinals, so reordering either enum changes what the service
        // receives.
        intentData.putInt("locationMode", locationMode.ordinal());
        intentData.putInt("locationStyle", locationStyle.ordinal());
        serviceIntent.putExtra("initData", intentData);
        // Starting before binding keeps the service running after unbind; the bind hands the
        // connection to TraceServiceConnection.
        context.startService(serviceIntent);
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    public void stopTrace(Trace trace, OnStopTraceListener listener) {
        if (stopListener == null) {
            stopListener = listener;
        }
        // clientMessenger stays null until the connection sets it, so a stop issued before binding
        // completes reports notStartedCode.
        if (clientMessenger == null) {
            if (stopListener != null) {
                stopListener
                        .onStopTraceFailed(
                                TraceStatus.notStartedCode,
                                TraceStatus.notStartedMessage);
            }
            return;
        }
        // trace must not be null here, and only its service id and entity name are sent.
        long serviceId = trace.getServiceId();
        String entityName = trace.getEntityName();

        Bundle intentData = new Bundle();

        intentData.putLong("serviceId", serviceId);
        intentData.putString("entityName", entityName);
        // In ServiceMessageHandler, what 30 maps to the service's stopTrace.
        Message msg = Message.obtain(null, 30);
        msg.replyTo = clientMessenger;
        msg.setData(intentData);
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            if (stopListener != null) {
                stopListener
                        .onStopTraceFailed(
                                TraceStatus.stopFailCode,
                                TraceStatus.stopFailMessage);
            }
        }
    }

    /**
     * 注册sensor info监听
     */
    public void registerSensorListener(final SensorInfoListener listener) {
        // Registration runs on the executor thread, after any earlier queued work.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                SensorInfoRegistry.getInstance().register(listener);
            }
        });
    }

    public void addEntityColumn(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.addEntityColumn(context, entity, 1);
    }

    public final void release() {
        this.entityListener = null;
        this.geoFenceListener = null;
        this.trackListener = null;
        // The static listeners are cleared for every client, because they are shared.
        this.startListener = null;
        TraceJni.destroy();
        // Stops and drops the shared provider, which also affects other clients and
        // LocationReporter users.
        LocationReporter.releaseProvider();
        // Unbinding does not stop the started service; it keeps running until it is stopped.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public void createFence(Fence fence, OnGeoFenceListener listener) {
        if (geoFenceListener == null) {
            geoFenceListener = listener;
        }
        ApiRequests.createFence(context, fence, 1);
    }


    public void queryHistoryAlarm(Historyalarm historyalarm, OnGeoFenceListener listener) {
        if (geoFenceListener == null) {
            geoFenceListener = listener;
        }
        ApiRequests.queryHistoryAlarm(context, historyalarm, 1);
    }

    public void addTrackColumn(Track track, OnTrackListener listener) {
        if (trackListener == null) {
            trackListener = listener;
        }
        ApiRequests.addTrackColumn(context, track, 1);
    }


    public void queryTrackHistory(TrackRequest trackRequest, OnTrackListener listener) {
        if (trackListener == null) {
            trackListener = listener;
        }
        ApiRequests.queryTrackHistory(context, trackRequest, 1);
    }

    public boolean setInterval(int gatherInterval, int packInterval, int distanceInterval) {
        // replyMessenger is set in the constructor and never cleared, so the message is sent and
        // the Trace result is not returned; if clientMessenger is still null, the send throws and
        // the method returns false.
        boolean isSet = com.qualelin.trace.core.Trace.setInterval(gatherInterval, packInterval, distanceInterval);
        if (this.replyMessenger == null) {
            return isSet;
        }
        Bundle intentData = new Bundle();
        intentData.putInt("gatherInterval", gatherInterval);
        intentData.putInt("packInterval", packInterval);
        intentData.putInt("distanceInterval", distanceInterval);
        // what 14 carries the three intervals in the Bundle; in ServiceMessageHandler it maps to
        // applyIntervals.
        Message msg = Message.obtain(null, 14);
        msg.replyTo = this.replyMessenger;
        msg.setData(intentData);
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Messenger wrapping TraceCallbackHandler, created in the constructor, for the service to
     * reply to.
     */
    public Messenger getReplyMessenger() {
        return this.replyMessenger;
    }

    public void listEntityColumns(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.listEntityColumns(context, entity, 1);
    }

    public final void updateEntity(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.updateEntity(context, entity, 1);
    }

    public void updateFence(Fence fence, OnGeoFenceListener listener) {
        if (geoFenceListener == null) {
            geoFenceListener = listener;
        }
        ApiRequests.updateFence(context, fence, 1);
    }

    public void listTrackColumns(Track track, OnTrackListener listener) {
        if (trackListener == null) {
            trackListener = listener;
        }
        ApiRequests.listTrackColumns(context, track, 1);
    }

    public final void listEntities(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.listEntities(context, entity, 1);
    }

    public final void deleteEntity(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.deleteEntity(context, entity, 1);
    }

    public void deleteEntityColumn(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.deleteEntityColumn(context, entity, 1);
    }

    public void deleteTrackColumn(Track track, OnTrackListener listener) {
        if (trackListener == null) {
            trackListener = listener;
        }
        ApiRequests.deleteTrackColumn(context, track, 1);
    }

    /**
     * A null result from the native engine yields a DrivingBehaviorResult with default values;
     * otherwise the nine statistics are copied field by field.
     */
    public DrivingBehaviorResult stopStatistics() {
        NaviStatisticsResult re = TraceJni.statisticsStop();
        if(re == null){
            return new DrivingBehaviorResult();
        }
        DrivingBehaviorResult result = new DrivingBehaviorResult();
        result.setTotalScore(re.m_TotalScore);
        result.setTotalTime(re.m_TotalTime);
        result.setAverageSpeed(re.m_AverageSpeed);
        result.setMaxSpeed(re.m_MaxSpeed);
        result.setOverAccCount(re.m_OverAccCount);
        result.setOverSpeedCount(re.m_OverSpeedCount);
        result.setOverTurnCount(re.m_OverTurnCount);
        result.setOverDecCount(re.m_OverDecCount);
        result.setTotalDistance(re.m_TotalDistance);
        return result;
    }


    public void addEntity(Entity entity, OnEntityListener listener) {
        if (entityListener == null) {
            entityListener = listener;
        }
        ApiRequests.addEntity(context, entity, 1);
    }

}
