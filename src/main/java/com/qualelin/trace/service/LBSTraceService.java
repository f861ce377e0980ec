/*
 * Runs the background trace service. It reads its settings from the start intent or from a stored
 * text record, then starts a looper-thread worker that runs an upload task over a location
 * reporter. Depending on the upload mode, it either reports start at once (HTTP mode) or starts a
 * socket connection manager's monitor thread. Without network it switches to a buffering state and
 * listens for connectivity broadcasts, and refreshTraceMode and resumeFromNetwork bring it back.
 * The static state field gates most methods: in NOT_START or LOGOUTING they return early. Clients
 * reach it through a Messenger over traceHandler and get replies through the messenger stored by
 * setReplyTo.
 */
package com.qualelin.trace.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qualelin.trace.database.TrackDatabase;
import com.qualelin.trace.core.NetBroadCastReceiver;
import com.qualelin.trace.core.Trace;
import com.qualelin.trace.core.RetryCounter;
import com.qualelin.trace.core.TraceUploadTask;
import com.qualelin.trace.core.TraceLooperThread;
import com.qualelin.trace.core.ServiceMessageHandler;
import com.qualelin.trace.core.LocationReporter;
import com.qualelin.trace.core.TraceState;
import com.qualelin.trace.core.TraceConfig;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.core.TraceStatus;
import com.qualelin.trace.core.UploadTask;
import com.qualelin.trace.net.ErrorReporter;
import com.qualelin.trace.socket.ConnectionManager;
import com.qualelin.trace.util.ClientStore;
import com.qualelin.trace.util.TraceLog;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.listener.OnUpCompleteListener;

import java.util.HashMap;

/**
 * Besides the service lifecycle, the class acts as the process-wide default uncaught-exception
 * handler once onCreate has run, and chains to the handler that was installed before it.
 */
public class LBSTraceService extends Service implements Thread.UncaughtExceptionHandler {
    /**
     * Static, so it is shared by all instances and readable by other classes. NOT_START means idle
     * and LOGOUTING means a stop is in progress; most methods return early in either.
     */
    public static TraceState state = TraceState.NOT_START;
    protected TraceUploadTask traceTask;
    protected TraceLooperThread traceWorker;
    private Messenger messenger;
    /**
     * markStarted fires the socket-mode start callback only while this is true. stopTrace,
     * stopTraceImmediately and onStartCommand set it back to true so that the next start reports
     * again.
     */
    public boolean stopRequested;
    private ServiceMessageHandler traceHandler;
    private Context appContext;
    private TraceConfig traceConfig;
    /**
     * Compared against Trace.UploadMode ordinals to choose HTTP, socket (UPLOAD_LOCATION,
     * NO_UPLOAD_LOCATION) or NO_CONNECT behaviour. It stays 0 until onStartCommand or the stored
     * record sets it.
     */
    private int traceType;
    private int locationMode;
    private int locationStyle;
    private NetBroadCastReceiver netReceiver;
    private boolean receiverRegistered;// 网络服务广播注册与否
    /**
     * Set by setReplyTo from a client message. Until then sendToClient drops each reply and
     * returns false.
     */
    private Messenger replyMessenger;
    /**
     * The default handler found in onCreate; uncaughtException forwards to it after reporting.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    private LocationReporter locationProvider;
    private ClientStore clientStore;
    /**
     * Static, so one connection manager is shared across service instances. onCreate assigns it,
     * and startUploadIfOnline fetches it only when it is still null.
     */
    public static ConnectionManager uploadManager;

    public LBSTraceService() {
        traceHandler = null;
        messenger = null;
        traceType = 0;
        locationMode = 0;
        locationStyle = 0;
        receiverRegistered = false;
        netReceiver = null;
        replyMessenger = null;
        stopRequested = true;
        // The handler, messenger and receiver are built here, before onCreate, so onBind and the
        // connectivity receiver post to the same handler.
        traceHandler = new ServiceMessageHandler(this);
        messenger = new Messenger(traceHandler);
        netReceiver = new NetBroadCastReceiver(traceHandler, this);
    }

    /**
     * Splits the stored record on the literal separator "-|-" (escaped because split takes a
     * regex) and maps the first ten fields by position, in the order saveConfig writes them.
     * Returns null for empty input or fewer than ten fields. String.split drops trailing empty
     * strings, so a record whose last fields are empty also yields null. Example:
     * "k-|-7-|-car-|-m-|-p-|-d-|-c-|-1-|-0-|-0" gives serviceId "7" and traceType "1".
     */
    private HashMap parseClientData(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String strData[];
        try {
            strData = data.split("-\\|-");
        } catch (Exception e) {
            return null;
        }
        if (strData == null || strData.length < 10) {
            return null;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("ak", strData[0]);
        result.put("serviceId", strData[1]);
        result.put("entityName", strData[2]);
        result.put("mcode", strData[3]);
        result.put("pcn", strData[4]);
        result.put("md", strData[5]);
        result.put("cpu", strData[6]);
        result.put("traceType", strData[7]);
        result.put("locationMode", strData[8]);
        result.put("locationStyle", strData[9]);
        return result;
    }

    /**
     * Replaces the stored "client" record with ten fields joined by "-|-". ak, serviceId and
     * entityName come from TraceConfig's static fields, the next four come from cfg, and the last
     * three come from this service's own mode fields. Storage errors are swallowed, so after a
     * failed write the record may stay cleared.
     */
    private void saveConfig(TraceConfig cfg) {
        clearClientData();
        StringBuilder clienData = new StringBuilder();
        clienData.append(TraceConfig.ak)
                .append("-|-")
                .append(TraceConfig.serviceId)
                .append("-|-")
                .append(TraceConfig.entityName)
                .append("-|-").append(cfg.mcode)
                .append("-|-").append(cfg.pcn)
                .append("-|-").append(cfg.md)
                .append("-|-").append(cfg.cpu)
                .append("-|-").append(traceType)
                .append("-|-").append(locationMode)
                .append("-|-").append(locationStyle);

        if (clientStore == null) {
            clientStore = ClientStore.getInstance(appContext);
        }
        try {
            clientStore.put("client", clienData.toString());
            clientStore.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Always builds a fresh task and looper thread. Any task still queued on the old worker's
     * handler is removed first, so the old thread no longer runs it, and then both references are
     * dropped.
     */
    private void startWorker(boolean paused, boolean networkReady) {
        if (traceWorker != null) {
            Handler worker = traceWorker.getHandler();
            if (traceTask != null && worker != null) {
                worker.removeCallbacks(traceTask);
            }
            traceTask = null;
            traceWorker = null;
        }
        traceTask = new TraceUploadTask(locationProvider, traceType,
                traceHandler);
        traceWorker = new TraceLooperThread(traceTask);
        traceWorker.setPaused(paused);
        traceWorker.setNetworkReady(networkReady);
        // Intervals from Trace are copied only when they are at least 2 (gather: above 2); smaller
        // values leave the worker's own values. For example, gatherInterval 2 is skipped while
        // packInterval 2 is applied. applyConfig runs before start, so the thread begins with
        // these settings.
        if (Trace.packInterval >= 2) {
            traceWorker.setPackInterval(Trace.packInterval);
        }
        if (Trace.gatherInterval > 2) {
            traceWorker.setGatherInterval(Trace.gatherInterval);
        }

        if (Trace.distanceInterval >= 2) {
            traceWorker.setDistanceInterval(Trace.distanceInterval);
        }
        traceWorker.applyConfig();
        traceWorker.start();
    }

    /**
     * Unlike startWorker, this keeps a running worker and only updates its flags and intervals. A
     * new worker is created and started only when none exists. initLocationProvider runs first
     * because a new task needs the provider.
     */
    private void reconfigureWorker(boolean paused, boolean networkReady) {
        initLocationProvider();

        if (traceWorker == null) {
            traceTask = new TraceUploadTask(locationProvider, traceType,
                    traceHandler);
            traceWorker = new TraceLooperThread(traceTask);
            traceWorker.start();
        }

        traceWorker.setPaused(paused);
        traceWorker.setNetworkReady(networkReady);
        if (Trace.packInterval >= 2) {
            traceWorker.setPackInterval(Trace.packInterval);
        }
        if (Trace.gatherInterval > 2) {
            traceWorker.setGatherInterval(Trace.gatherInterval);
        }

        if (Trace.distanceInterval >= 2) {
            traceWorker.setDistanceInterval(Trace.distanceInterval);
        }
        TraceLooperThread.applyConfig();
    }

    /**
     * Called from onStartCommand. NO_CONNECT mode never starts. Any previous socket session is
     * torn down before the state becomes LOGGING and startSession builds the worker.
     */
    private void beginLogging() {
        if (Trace.UploadMode.NO_CONNECT.ordinal() == traceType) {
            return;
        }

        stopUploader();

        state = TraceState.LOGGING;
        startSession();
    }

    /**
     * Creates the reporter once; later calls return at once. If getProvider throws, only an error
     * is logged and the reporter stays set, so this method does not try again.
     */
    private void initLocationProvider() {
        if (locationProvider != null) {
            return;
        }
        locationProvider = new LocationReporter(this, traceType);
        try {
            LocationReporter.getProvider(appContext);
        } catch (Exception e) {
            TraceLog.error("轨迹sdk无法启动定,请检查相关定位配置!");
        }
    }

    /**
     * With network, HTTP mode reports success to the start listener and goes straight to STARTED.
     * The two socket modes instead start the connection manager's monitor thread and leave state
     * unchanged here. Without network it falls through to startBuffering.
     */
    private void startUploadIfOnline() {

        if (Trace.UploadMode.NO_CONNECT.ordinal() == traceType) {
            return;
        }

        if (CommonUtils.isNetworkAvailable(appContext)) {
            if (traceType == Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()) {
                if (TraceClient.startListener != null) {
                    TraceClient.startListener.onTraceCallback(
                            TraceStatus.successCode,
                            TraceStatus.successMessage);
                }
                state = TraceState.STARTED;
            }

            if (traceType == Trace.UploadMode.NO_UPLOAD_LOCATION.ordinal()
                    || traceType == Trace.UploadMode.UPLOAD_LOCATION.ordinal()) {
                if (uploadManager == null) {
                    uploadManager = ConnectionManager.getInstance(traceHandler,
                            appContext);
                }
                uploadManager.startMonitorThread();
            }
        } else {
            startBuffering();
        }

    }

    /**
     * Acts only for HTTP mode while in BUFFER. It returns to STARTED, resets the shared retry
     * count to 0, and reapplies settings to the worker with paused true and network-ready false,
     * the same flags startSession uses.
     */
    private void resumeBuffered() {
        if (TraceState.LOGOUTING == state) {
            return;
        }

        if (TraceState.NOT_START == state) {
            return;
        }

        if (traceType == Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()
                && state.ordinal() == TraceState.BUFFER.ordinal()) {
            state = TraceState.STARTED;
            RetryCounter.count = 0;
            reconfigureWorker(true, false);
        }
    }

    /**
     * Runs an UploadTask with this listener; only the failure callback does any work.
     */
    public void scheduleUpload() {
        new UploadTask(appContext, new OnUpCompleteListener() {
            @Override
            public void endUp() {

            }

            @Override
            public void failure(int errorcode, String reason) {
                // When an upload fails and the database holds more than 10000 rows,
                // deleteExpired(3) trims it.
                if (TrackDatabase.getInstance(appContext).getCount() > 10000) {
                    TrackDatabase.getInstance(appContext).deleteExpired(3);
                }
            }

            @Override
            public void process(int count) {

            }

            @Override
            public void startUp(int count) {

            }
        }, 100).start();
    }

    /**
     * Returns true only when the message reached the client's reply messenger. A null message, a
     * missing messenger or a RemoteException (printed) all give false, so callers can ignore the
     * result.
     */
    public boolean sendToClient(Message message) {
        if (message == null) {
            return false;
        }
        try {
            if (replyMessenger == null) {
                return false;
            }
            replyMessenger.send(message);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the "client" record with null, so the stored settings of a stopped session are
     * not kept. Errors are swallowed.
     */
    protected final void clearClientData() {
        if (clientStore == null) {
            clientStore = ClientStore.getInstance(appContext);
        }
        try {
            clientStore.put("client", null);
            clientStore.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Overwrites any earlier reply messenger. A message without replyTo sets it to null, after
     * which sendToClient returns false.
     */
    public void setReplyTo(Message message) {
        replyMessenger = message.replyTo;
    }

    /**
     * Only the socket modes use the connection manager, so HTTP and NO_CONNECT modes skip the
     * disconnect and the thread stop.
     */
    public void stopUploader() {
        if ((Trace.UploadMode.UPLOAD_LOCATION.ordinal() == traceType || Trace.UploadMode.NO_UPLOAD_LOCATION.ordinal() == traceType)
                && uploadManager != null) {
            uploadManager.disconnect();
            uploadManager.stopThreads();
        }
    }

    /**
     * Copies the three intervals from the message bundle straight into TraceLooperThread's static
     * fields and reapplies them. A missing key reads as 0, and unlike startWorker, no lower limit
     * of 2 is checked.
     */
    public void applyIntervals(Message msg) {
        Bundle data = msg.getData();
        int newGather = data.getInt("gatherInterval");
        int newPack = data.getInt("packInterval");
        int newDistance = data.getInt("distanceInterval");
        TraceLooperThread.gatherInterval = newGather;
        TraceLooperThread.packInterval = newPack;
        TraceLooperThread.distanceInterval = newDistance;
        TraceLooperThread.applyConfig();
    }

    /**
     * Order matters. The provider must exist before startWorker builds the task around it, and the
     * worker must exist before startUploadIfOnline may call startBuffering, which returns early
     * without a worker.
     */
    public void startSession() {
        if (Trace.UploadMode.NO_CONNECT.ordinal() == traceType) {
            return;
        }
        initLocationProvider();
        startWorker(true, false);
        startUploadIfOnline();
    }

    /**
     * Enters offline buffering. It needs an active session (neither NOT_START nor LOGOUTING), a
     * mode other than NO_CONNECT, and a worker; the worker's network-ready flag is then set to
     * true.
     */
    public void startBuffering() {
        if (TraceState.LOGOUTING == state) {
            return;
        }

        if (TraceState.NOT_START == state) {
            return;
        }

        if (Trace.UploadMode.NO_CONNECT.ordinal() == traceType) {
            return;
        }

        if (traceWorker == null) {
            return;
        }

        traceWorker.setNetworkReady(true);
        // A repeat call sends code 23 and keeps BUFFER. The first call sends 22 and then switches
        // state, so the client sees 22 only once per buffering period.
        if (TraceState.BUFFER == state) {
            TraceLog.info("已开启缓存");
            sendToClient(traceHandler
                    .obtainMessage(23));
        } else {
            TraceLog.info("开启缓存");
            sendToClient(traceHandler
                    .obtainMessage(22));
            state = TraceState.BUFFER;
        }
        // The connectivity receiver is registered only once. The flag lets the stop methods and
        // onDestroy unregister it only when it is registered, since unregisterReceiver throws for
        // a receiver that is not registered.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(netReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Picks the recovery path by mode: HTTP leaves BUFFER through resumeBuffered, and the socket
     * modes reconnect through resumeFromNetwork. NO_CONNECT does nothing.
     */
    public void refreshTraceMode() {
        if (TraceState.LOGOUTING == state) {
            return;
        }
        if (TraceState.NOT_START == state) {
            return;
        }
        if (traceType == Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()) {
            resumeBuffered();
        }
        if (traceType == Trace.UploadMode.UPLOAD_LOCATION.ordinal()
                || traceType == Trace.UploadMode.NO_UPLOAD_LOCATION.ordinal()) {
            resumeFromNetwork();
        }
    }

    /**
     * After the guards, drops the current connection first so that a reconnect starts fresh.
     * Online, state goes back to LOGGING, the worker is updated in place and the monitor thread is
     * restarted. Offline, it buffers instead. Returns early while uploadManager is null.
     */
    public void resumeFromNetwork() {
        if (TraceState.LOGOUTING == state) {
            return;
        }

        if (TraceState.NOT_START == state) {
            return;
        }

        if (uploadManager == null) {
            return;
        }

        uploadManager.disconnect();
        if (CommonUtils.isNetworkAvailable(this)) {
            state = TraceState.LOGGING;
            reconfigureWorker(true, false);
            uploadManager.startMonitorThread();
        } else {
            startBuffering();
        }
    }

    /**
     * Marks the session STARTED. The start callback fires only for socket modes, and only on the
     * first call after stopRequested was set, so repeated calls report once. HTTP mode has already
     * reported in startUploadIfOnline.
     */
    public void markStarted() {
        if (stopRequested) {
            stopRequested = false;

            if ((traceType == Trace.UploadMode.UPLOAD_LOCATION.ordinal() || traceType == Trace.UploadMode.NO_UPLOAD_LOCATION
                    .ordinal()) && TraceClient.startListener != null) {
                TraceClient.startListener.onTraceCallback(
                        TraceStatus.successCode, TraceStatus.successMessage);
            }

        }

        state = TraceState.STARTED;
    }

    /**
     * Graceful stop. A request is answered with code 30 while NOT_START or 31 while LOGOUTING.
     * Setting LOGOUTING before the teardown makes the other entry points return early in the
     * meantime.
     */
    public void stopTrace() {
        TraceLog.info("停止服务" + state);
        stopRequested = true;
        if (TraceState.NOT_START == state) {
            TraceLog.info("服务未开启");
            sendToClient(traceHandler
                    .obtainMessage(30));
            return;
        }

        if (TraceState.LOGOUTING == state) {
            TraceLog.info("服务正在停止");
            sendToClient(traceHandler
                    .obtainMessage(31));
            return;
        }

        state = TraceState.LOGOUTING;
        clearClientData();
        if (receiverRegistered) {
            unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }

        // Removes the pending task from the worker's handler and drops both references, as
        // startWorker does.
        if (traceWorker != null) {
            Handler worker = traceWorker.getHandler();
            if (traceTask != null && worker != null) {
                worker.removeCallbacks(traceTask);
            }

            traceTask = null;
            traceWorker = null;
        }

        // In HTTP mode the service stops itself and calls the stop listener. The socket modes also
        // disconnect and stop the manager's threads before going back to NOT_START.
        if (traceType == Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()) {
            state = TraceState.NOT_START;
            stopSelf();
            if (TraceClient.stopListener != null) {
                TraceClient.stopListener.onStopTraceSuccess();
            }
        }

        if (traceType == Trace.UploadMode.NO_UPLOAD_LOCATION.ordinal()
                || traceType == Trace.UploadMode.UPLOAD_LOCATION.ordinal()) {
            stopSelf();
            if(uploadManager != null){
            uploadManager.disconnect();
            uploadManager.stopThreads();
            }
            state = TraceState.NOT_START;

            if (TraceClient.stopListener != null) {
                TraceClient.stopListener.onStopTraceSuccess();
            }
        }
    }

    /**
     * Same teardown as stopTrace, except that the service is not stopped and the connection
     * manager is left running. The start listener receives the auth-fail status, and the stop
     * listener is not called.
     */
    public void stopTraceImmediately() {
        TraceLog.info("停止服务" + state);
        stopRequested = true;
        if (TraceState.NOT_START == state) {
            TraceLog.info("服务未开启");
            sendToClient(traceHandler
                    .obtainMessage(30));
            return;
        }

        if (TraceState.LOGOUTING == state) {
            TraceLog.info("服务正在停止");
            sendToClient(traceHandler
                    .obtainMessage(31));
            return;
        }

        state = TraceState.LOGOUTING;
        clearClientData();
        if (receiverRegistered) {
            unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }

        if (traceWorker != null) {
            Handler worker = traceWorker.getHandler();
            if (traceTask != null && worker != null) {
                worker.removeCallbacks(traceTask);
            }

            traceTask = null;
            traceWorker = null;
        }
        if (TraceClient.startListener != null) {
            TraceClient.startListener.onTraceCallback(
                    TraceStatus.authFailCode, TraceStatus.authFailMessage);

        }
        state = TraceState.NOT_START;
    }

    /**
     * Clients bind to get the messenger's binder; what they send is handled by traceHandler.
     */
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * The previous default handler is saved before this service replaces it, so uncaughtException
     * can chain to it.
     */
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        clientStore = ClientStore.getInstance(appContext);
        uploadManager = ConnectionManager.getInstance(traceHandler, appContext);
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Unregisters the connectivity receiver if a stop has not already done so.
     */
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * With an intent, the settings come from the "initData" bundle. With a null intent, they are
     * restored from the stored record. Returns START_STICKY so the system recreates the service
     * with a null intent after killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        TraceLog.info("onStartCommand");
        boolean isResetInfo = false;
        // Each setting is taken only when its key is present. traceType, locationMode and
        // locationStyle otherwise keep their earlier values, while ak, mcode and pcn default to
        // empty strings.
        if (intent != null) {
            long serviceId = 0L;
            String entityName = "";
            Bundle bundle = intent.getBundleExtra("initData");
            if (bundle != null) {
                String ak = "";
                if (bundle.containsKey("traceType")) {
                    traceType = bundle.getInt("traceType");
                }
                if (bundle.containsKey("locationMode")) {
                    locationMode = bundle.getInt("locationMode");
                }
                if (bundle.containsKey("ak")) {
                    ak = bundle.getString("ak");
                }

                if (bundle.containsKey("serviceId")) {
                    serviceId = bundle.getLong("serviceId");
                }
                if (bundle.containsKey("entityName")) {
                    entityName = bundle.getString("entityName");
                }

                String mcode = "";
                if (bundle.containsKey("mcode")) {
                    mcode = bundle.getString("mcode");
                }
                String pcn = "";
                if (bundle.containsKey("pcn")) {
                    pcn = bundle.getString("pcn");
                }
                if (bundle.containsKey("locationStyle")) {
                    locationStyle = bundle.getInt("locationStyle");
                }

                // An entity name or service id that differs from the one held in TraceConfig
                // counts as a new identity. The settings are then saved and logging starts anew
                // regardless of state. A null bundle leaves isResetInfo false.
                if (!(TraceConfig.entityName.equals(entityName) && serviceId == TraceConfig.serviceId)) {
                    isResetInfo = true;
                }

                if (isResetInfo) {
                    traceConfig = new TraceConfig(this);
                    traceConfig.setAk(ak);
                    traceConfig.setServiceId(serviceId);
                    traceConfig.setEntityName(entityName);
                    traceConfig.setMcode(mcode);
                    traceConfig.setPcn(pcn);
                    traceConfig.setLocationStyle(locationStyle);
                    traceConfig.setLocationMode(locationMode);
                    traceConfig.setTraceType(traceType);
                    saveConfig(traceConfig);
                }
            }
        } else {
            // Restores all ten fields from the stored record. A parse error is swallowed by the
            // catch, and fields assigned before the failing parse keep their new values; for
            // example, a bad locationMode leaves traceType already updated.
            try {
                traceConfig = new TraceConfig(this);
                if (clientStore == null) {
                    clientStore = ClientStore.getInstance(appContext);
                }
                HashMap clientInfo = null;
                String data = clientStore.get("client");
                if (data != null) {
                    clientInfo = parseClientData(data);
                }
                if (clientInfo != null && clientInfo.size() >= 10) {
                    String ak = (String) clientInfo.get("ak");
                    long serviceId = Long.parseLong((String) clientInfo
                            .get("serviceId"));
                    String entityName = (String) clientInfo
                            .get("entityName");
                    String mcode = (String) clientInfo.get("mcode");
                    String pcn = (String) clientInfo.get("pcn");
                    String md = (String) clientInfo.get("md");
                    String cpu = (String) clientInfo.get("cpu");
                    traceType = Integer.parseInt((String) clientInfo
                            .get("traceType"));
                    locationMode = Integer.parseInt((String) clientInfo
                            .get("locationMode"));
                    locationStyle = Integer.parseInt((String) clientInfo
                            .get("locationStyle"));
                    traceConfig.setAk(ak);
                    traceConfig.setEntityName(entityName);
                    traceConfig.setMcode(mcode);
                    traceConfig.setPcn(pcn);
                    traceConfig.setMd(md);
                    traceConfig.setServiceId(serviceId);
                    traceConfig.setCpu(cpu);
                    traceConfig.setLocationStyle(locationStyle);
                    traceConfig.setLocationMode(locationMode);
                    traceConfig.setTraceType(traceType);
                }
            } catch (Exception e) {

            }
        }

        // An idle HTTP-mode service first uploads rows held in the track database.
        if (state == TraceState.NOT_START
                && traceType == Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()) {
            scheduleUpload();
        }
        // Reset so that the next markStarted reports the start again.
        stopRequested = true;

        // For the same identity, the current state decides. Only NOT_START begins logging.
        // LOGGING, LOGOUTING, BUFFER and any other state, such as STARTED, just send codes 20, 24,
        // 23 or 21 to the client.
        if (!isResetInfo) {
            if (TraceState.LOGGING == state) {
                TraceLog.info("服务器正在开启");
                sendToClient(traceHandler
                        .obtainMessage(20));

            } else if (TraceState.LOGOUTING == state) {
                TraceLog.info("服务LOGOUTING");
                sendToClient(traceHandler
                        .obtainMessage(24));
            } else if (TraceState.NOT_START == state) {
                TraceLog.info("NOT_START");
                // 开始轨迹服务
                beginLogging();

            } else if (TraceState.BUFFER == state) {
                TraceLog.info("服务BUFFER");
                sendToClient(traceHandler
                        .obtainMessage(23));
            } else {
                TraceLog.info("服务已经开启");
                sendToClient(traceHandler
                        .obtainMessage(21));
            }

        } else {
            // 开始轨迹服务
            beginLogging();
        }

        if (traceConfig != null) {
            TraceLog.info(TraceConfig.serviceId + "-|-"
                    + TraceConfig.entityName + "-|-"
                    + traceConfig.mcode + "-|-"
                    + traceConfig.pcn + "-|-"
                    + traceConfig.md + "-|-"
                    + traceConfig.cpu);
        }
        return START_STICKY;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Prints and reports the throwable, then passes it to the saved previous handler. The check
     * against this keeps it from calling itself when it was already the default.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        ErrorReporter
                .report(throwable, "LBSTraceService", "throwable");
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
