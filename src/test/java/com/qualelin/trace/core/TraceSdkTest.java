/*
 * Robolectric tests of the trace SDK against a local server. The long test binds a
 * Robolectric-built LBSTraceService to the app's bindService calls. It records one trace over HTTP
 * through TraceManager and one through LBSTraceClient in socket mode. After each start,
 * startCommand hands the pending start intent to the service and waits for TraceLooperThread to
 * publish a new handler. recordFiveFixes then feeds GPS fixes and waits for the track database to
 * empty, and history reads the points back. The lat and lastTime fields carry across both
 * recordings, so the second batch continues from the first. Further tests cover rejection of
 * service id 0, entity and fence calls that share one callback queue, and syncDataUp with one
 * rejected point.
 */
package com.qualelin.trace.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixravik.map.R;
import com.qualelin.trace.api.HttpManager;
import com.qualelin.trace.database.TrackDatabase;
import com.qualelin.trace.listener.OnEntityListener;
import com.qualelin.trace.listener.OnGeoFenceListener;
import com.qualelin.trace.listener.OnStartTraceListener;
import com.qualelin.trace.listener.OnUpCompleteListener;
import com.qualelin.trace.manager.LBSTraceClient;
import com.qualelin.trace.module.request.Entity;
import com.qualelin.trace.module.request.Fence;
import com.qualelin.trace.module.request.Historyalarm;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.entity.EntityResult;
import com.qualelin.trace.module.response.fence.AlarmResult;
import com.qualelin.trace.module.response.fence.Alarms;
import com.qualelin.trace.module.response.fence.FenceCreateResult;
import com.qualelin.trace.module.response.fence.FenceResult;
import com.qualelin.trace.module.response.fence.Fences;
import com.qualelin.trace.module.response.fence.HisAlarmResult;
import com.qualelin.trace.module.response.track.Points;
import com.qualelin.trace.module.response.track.TrackResult;
import com.qualelin.trace.service.LBSTraceService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.TraceManager;
import unnamed.TrackQueryListener;

/**
 * Records a trace the way the app starts it (TraceManager, HTTP upload), then over the upload
 * socket, with fixes fed through LocationManager, and reads the history back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceSdkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    private Application app;
    private LBSTraceService service;
    /**
     * Fix time in milliseconds, raised by 5000 per fix, so after ten fixes it is
     * 1_700_000_050_000. history divides it by 1000 to get an end time in seconds that covers
     * every fix recorded so far.
     */
    private long lastTime = 1_700_000_000_000L;
    /**
     * Raised by 0.001 per fix and never reset, so after both batches it is 39.91; the socket check
     * compares the newest point's latitude with it.
     */
    private double lat = 39.9;

    @Test
    public void recordsUploadsOverHttpAndSocketAndQueriesHistory() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants fine location to the application before the service begins listening for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same service id resource the app uses, shared by both recordings and the history
        // queries.
        long serviceId = app.getResources().getInteger(R.integer.trace_service_id);
        ServiceController<LBSTraceService> controller = Robolectric.buildService(LBSTraceService.class).create();
        service = controller.get();
        // Makes any bindService call for LBSTraceService connect straight to this service's
        // binder, since Robolectric runs no real service binding.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LBSTraceService.class), service.onBind(null));

        // HTTP upload, started as MapFragmentActivity starts it
        TraceManager manager = TraceManager.getInstance(app);
        // createTrace must come before startTrace; the start call only records a start intent,
        // which startCommand then delivers by hand.
        manager.createTrace("today", serviceId, "car-http");
        manager.startTrace();
        startCommand();
        // LBSTraceService.state is static, so the test reads the service's state without holding a
        // reference to the trace.
        assertEquals(TraceState.STARTED, LBSTraceService.state);
        recordFiveFixes();
        assertEquals(5, history(manager, serviceId, "car-http").getTotal());
        manager.stopTrace();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the stop posted to the main thread reach the service before the state is
        // checked.
        assertEquals(TraceState.NOT_START, LBSTraceService.state);

        // socket upload
        LBSTraceClient client = new LBSTraceClient(app);
        // The upload mode is passed as the enum ordinal; UPLOAD_LOCATION selects the socket path,
        // as opposed to HTTP_UPLOAD_LOCATION.
        Trace socketTrace = new Trace(app, serviceId, "car-socket", Trace.UploadMode.UPLOAD_LOCATION.ordinal());
        client.startTrace(socketTrace, null);
        startCommand();
        // the service becomes STARTED once the socket has connected (message 1)
        for (int i = 0; i < 100 && LBSTraceService.state != TraceState.STARTED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TraceState.STARTED, LBSTraceService.state);
        recordFiveFixes();
        TrackResult socketTrack = history(manager, serviceId, "car-socket");
        assertEquals(5, socketTrack.getTotal());
        // Index 4 of five points is the newest. Its latitude must equal the lat field after all
        // ten increments, and its direction must be the 90 set as each fix's bearing.
        Points last = socketTrack.getPoints().get(4); // sort_type 1: oldest first
        assertEquals(lat, last.getLatitude(), 1e-9);
        assertEquals(90, last.getDirection(), 1e-9);

        client.stopTrace(socketTrace, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TraceState.NOT_START, LBSTraceService.state);
        // Releases the client and the manager so later tests start without their connections.
        client.onDestroy();
        manager.destroy();
    }

    /** Runs the start command TraceClient sent and lets the service connect. */
    private void startCommand() throws Exception {
        // Keeps the current handler so the loop below can tell when the started service has
        // replaced it with a new worker thread's handler.
        Handler before = TraceLooperThread.handler;
        // Delivers the intent that startService recorded, with flags 0 and start id 1, because
        // Robolectric does not call onStartCommand on its own.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(app).clearStartedServices(); // bindService records the same intent again
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 100 rounds of 20 ms for TraceLooperThread to publish the new handler; if it
        // never does, the idle below runs on the old looper.
        for (int i = 0; i < 100 && TraceLooperThread.handler == before; i++) {
            Thread.sleep(20);
        }
        // Runs what the start posted to the worker thread, such as the connection step, before any
        // fix is fed.
        shadowOf(TraceLooperThread.handler.getLooper()).idle();
    }

    /** One fix per gather tick; the sixth tick since the start sends the five points. */
    private void recordFiveFixes() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The worker's looper is read once, so every fix in this batch is driven on the same
        // thread.
        Looper worker = TraceLooperThread.handler.getLooper();
        for (int i = 0; i < 5; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            lat += 0.001;
            lastTime += 5000;
            fix.setLatitude(lat);
            fix.setLongitude(116.4);
            fix.setTime(lastTime);
            // The elapsed time comes from the current clock so the fix reads as fresh, while its
            // wall time comes from lastTime.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            fix.setSpeed(10);
            fix.setBearing(90);
            fix.setAccuracy(5);
            // The shadow delivers the fix to registered listeners; idling the main looper runs
            // their callbacks, and advancing the worker 5 seconds runs one gather tick.
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(worker).idleFor(Duration.ofSeconds(5));
        }
        TrackDatabase database = TrackDatabase.getInstance(app);
        // Waits up to 200 rounds of 25 ms for the upload to remove every stored point; a count of
        // 0 means the five points were sent and removed.
        for (int i = 0; i < 200 && database.getCount() > 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, database.getCount());
    }

    private TrackResult history(TraceManager manager, long serviceId, String entity) throws Exception {
        TrackRequest request = new TrackRequest();
        request.setService_id(serviceId);
        request.setEntity_name(entity);
        request.setStart_time("0");
        // The end time is in seconds while lastTime is in milliseconds; a start of "0" makes the
        // range open from the beginning.
        request.setEnd_time(String.valueOf(lastTime / 1000));
        request.setSort_type(1);
        // A queue of capacity one: each query adds a single result from whichever callback fires,
        // and poll hands it to the test thread.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        manager.queryHistory(request, new TrackQueryListener() {
            @Override
            public void onRequestFailed(Result result) {
                results.add(result);
            }

            @Override
            public void onTrackResult(TrackResult result) {
                results.add(result);
            }
        });
        // A timeout gives null and a failure gives a Result; both fail the assertion, with the
        // value as the message.
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof TrackResult);
        return (TrackResult) result;
    }

    @Test
    public void startTraceRejectsServiceIdZero() {
        Application app = RuntimeEnvironment.getApplication();
        LBSTraceClient client = new LBSTraceClient(app);
        final int[] status = {0};
        // A service id of 0 must be refused before anything starts: the listener gets
        // paramErrorCode and no service start is recorded.
        client.startTrace(new Trace(app, 0, "car", Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()),
                new OnStartTraceListener() {
                    @Override
                    public void onTraceCallback(int code, String message) {
                        status[0] = code;
                    }
                });
        client.onDestroy();
        assertEquals(TraceStatus.paramErrorCode, status[0]);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void startTraceWithoutListenerStillRejectsServiceIdZero() {
        Application app = RuntimeEnvironment.getApplication();
        LBSTraceClient client = new LBSTraceClient(app);
        client.startTrace(new Trace(app, 0, "car", Trace.UploadMode.HTTP_UPLOAD_LOCATION.ordinal()), null);
        client.onDestroy();
        // The same check without a listener: the missing callback does not let the start go
        // through.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** Collects every callback of the entity and fence listeners, in order. */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    /**
     * Fails the test with "no callback" if the queue stays empty for 10 seconds; otherwise returns
     * the oldest callback in the queue.
     */
    private Object next() throws InterruptedException {
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", result);
        return result;
    }

    @Test
    public void entityCallsAddUpdateListAndDelete() throws Exception {
        LBSTraceClient client = new LBSTraceClient(RuntimeEnvironment.getApplication());
        // Result callbacks become strings such as "add 0", joining the callback name and status,
        // so order and outcome can be checked together; list results go in as they are.
        OnEntityListener listener = new OnEntityListener() {
            @Override
            public void onRequestFailedCallback(Result result) {
                results.add("failed " + result.getStatus());
            }

            @Override
            public void onAddEntityColumn(Result result) {
                results.add("column " + result.getStatus());
            }

            @Override
            public void onAddEntityCallback(Result result) {
                results.add("add " + result.getStatus());
            }

            @Override
            public void onUpdateEntityCallback(Result result) {
                results.add("update " + result.getStatus());
            }

            @Override
            public void onDeleteCallback(Result result) {
                results.add("delete " + result.getStatus());
            }

            @Override
            public void onListEntityCallback(EntityResult result) {
                results.add(result);
            }
        };
        Entity column = new Entity();
        column.setServiceId(9001);
        column.setColumnKey("team");
        // The team column is added first, before any entity that sets a value for it.
        client.addEntitycolumn(column, listener);
        assertEquals("column 0", next());
        Entity truck = new Entity();
        truck.setServiceId(9001);
        truck.setEntityName("truck-1");
        truck.setColumnKey("{\"team\":\"A\"}");
        client.addEntity(truck, listener);
        assertEquals("add 0", next());
        // Adding the same entity name again is answered through onRequestFailedCallback with
        // status 3.
        client.addEntity(truck, listener);
        assertEquals("failed 3", next());
        // The column value is passed as a JSON object string; the update moves truck-1 from team A
        // to team B.
        truck.setColumnKey("{\"team\":\"B\"}");
        client.updateEntity(truck, listener);
        assertEquals("update 0", next());

        Entity teamB = new Entity();
        teamB.setServiceId(9001);
        teamB.setColumnKey("{\"team\":\"B\"}");
        // Filters the list by the column value, so only entities in team B count.
        client.listEntity(teamB, listener);
        EntityResult listed = (EntityResult) next();
        assertEquals(1, listed.getTotal());
        assertEquals("truck-1", listed.getEntities().get(0).getEntity_name());
        client.deleteEntity(truck, listener);
        assertEquals("delete 0", next());
        // After the delete, the same filter returns a total of 0.
        client.listEntity(teamB, listener);
        assertEquals(0, ((EntityResult) next()).getTotal());
        client.onDestroy();
    }

    @Test
    public void fenceStatusAndAlarmsFollowTheUploadedPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LBSTraceClient client = new LBSTraceClient(app);
        OnGeoFenceListener listener = new OnGeoFenceListener() {
            @Override
            public void onRequestFailedCallback(Result result) {
                results.add("failed " + result.getStatus());
            }

            @Override
            public void onCreateCircularFenceCallback(FenceCreateResult result) {
                results.add(result);
            }

            @Override
            public void onQueryFenceListCallback(FenceResult result) {
                results.add(result);
            }

            @Override
            public void onQueryMonitoredStatusCallback(AlarmResult result) {
                results.add(result);
            }

            @Override
            public void onQueryHistoryAlarmCallback(HisAlarmResult result) {
                results.add(result);
            }

            @Override
            public void onDeleteFenceCallback(Result result) {
                results.add("delete " + result.getStatus());
            }
        };
        Fence fence = new Fence();
        fence.setServiceId(9002);
        fence.setFenceName("school");
        fence.setCreator("ops");
        fence.setMonitoredPersons("walker");
        fence.setCenter("116.4,39.9");
        fence.setRadius(200);
        client.createFence(fence, listener);
        // The server returns the fence id as a string, and later calls take it as an int.
        int fenceId = Integer.parseInt(((FenceCreateResult) next()).getFence_id());
        client.getListFence(9002, String.valueOf(fenceId), "ops", listener);
        Fences listed = ((FenceResult) next()).getFences().get(0);
        assertEquals("ops", listed.getCreator());
        // Shape 1 is the value the server reports for this circular fence with radius 200.
        assertEquals(1, listed.getShape());
        assertEquals(200, listed.getRadius());

        // the walker is seen 1.1 km north, then at the centre
        List<ReportModel> walk = Arrays.asList(point(1, 39.91, 1000), point(2, 39.9001, 1060));
        final BlockingQueue<String> uploaded = new LinkedBlockingQueue<>();
        // Uploads the two points directly for the walker entity without a running trace; the reply
        // must report a total of 2.
        TraceCache.upload(app, walk, new HttpManager.ResultListener() {
            @Override
            public void onFailure() {
                uploaded.add("failure");
            }

            @Override
            public void onSuccess(String response, String tag) {
                uploaded.add(response);
            }
        });
        assertTrue(uploaded.poll(10, TimeUnit.SECONDS).contains("\"total\":2"));
        client.queryMonitoredStatus(9002, fenceId, "walker", listener);
        // After the second point, inside the fence, the walker's monitored status is 1.
        assertEquals(1, ((AlarmResult) next()).getMonitored_person_statuses().get(0).getMonitored_status());
        Historyalarm history = new Historyalarm();
        history.setServiceId(9002);
        history.setFenceId(fenceId);
        history.setMonitored_persons("walker");
        history.setPageNum(1);
        history.setPageSize(10);
        client.queryFenceHistoryAlarmInfo(history, listener);
        // A single alarm, with action 1 and time 1060 from the second point; the first point,
        // outside the fence, raised none.
        List<Alarms> alarms = ((HisAlarmResult) next()).getMonitored_person_alarms().get(0).getAlarms();
        assertEquals(1, alarms.size());
        assertEquals(1, alarms.get(0).getAction()); // entered
        assertEquals(1060, alarms.get(0).getTime());
        client.deleteFence(9002, fenceId, listener);
        assertEquals("delete 0", next());
        client.onDestroy();
    }

    @Test
    public void syncDataUpKeepsOnlyTheRejectedPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Service id and entity name are set in the app's trace configuration before the sync
        // reads it.
        TraceConfig config = new TraceConfig(app);
        config.setServiceId(9003);
        config.setEntityName("van");
        TrackDatabase database = TrackDatabase.getInstance(app);
        database.insert(point(0, 39.9, 2000));
        // A latitude of 139.9 is outside the range of -90 to 90, so the server rejects this point.
        database.insert(point(0, 139.9, 2005)); // latitude out of range
        final BlockingQueue<String> progress = new LinkedBlockingQueue<>();
        LBSTraceClient client = new LBSTraceClient(app);
        client.syncDataUp(app, new OnUpCompleteListener() {
            @Override
            public void startUp(int count) {
                progress.add("start " + count);
            }

            @Override
            public void process(int done) {
                progress.add("done " + done);
            }

            @Override
            public void endUp() {
                progress.add("end");
            }

            @Override
            public void failure(int status, String message) {
                progress.add("failure " + status);
            }
        });
        // The listener reports the two stored points, then only one accepted, then the end, in
        // that order.
        assertEquals("start 2", progress.poll(10, TimeUnit.SECONDS));
        assertEquals("done 1", progress.poll(10, TimeUnit.SECONDS));
        assertEquals("end", progress.poll(10, TimeUnit.SECONDS));
        // The accepted point was removed and the rejected one stays in the database; it is deleted
        // here so the shared database is left empty.
        List<ReportModel> left = database.queryTracks(0, 10);
        assertEquals(1, left.size());
        assertEquals("139.9", left.get(0).getLatitude());
        database.delete(left);
        client.onDestroy();
    }

    /**
     * Builds a track point for service 9002 and entity walker at longitude 116.4; latitude and
     * time are stored as strings.
     */
    private static ReportModel point(int id, double lat, long time) {
        ReportModel point = new ReportModel();
        point.setId(id);
        point.setServiceId(9002);
        point.setEntityName("walker");
        point.setLatitude(String.valueOf(lat));
        point.setLongitude("116.4");
        point.setLoc_time(String.valueOf(time));
        return point;
    }
}
