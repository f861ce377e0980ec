/*
 * Process-wide wrapper around an LBSTraceClient for starting, stopping and querying a recorded
 * trace. getInstance builds the single instance from the first context given, setting the client
 * to high-accuracy mode and creating its three listeners. createTrace must run before startTrace
 * or stopTrace, because both pass the static trace. History results go to the TrackQueryListener
 * last given to queryHistory. destroy shuts the client down and clears the client, the trace and
 * the instance, so a later getInstance builds everything again.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.qualelin.trace.core.LocationMode;
import com.qualelin.trace.core.Trace;
import com.qualelin.trace.listener.OnStartTraceListener;
import com.qualelin.trace.listener.OnStopTraceListener;
import com.qualelin.trace.listener.OnTrackListener;
import com.qualelin.trace.manager.LBSTraceClient;
import com.qualelin.trace.module.request.TrackRequest;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.track.TrackResult;

public class TraceManager {
    private static TraceManager instance = null;
    /**
     * Passed to each Trace that createTrace makes.
     */
    private int packSize = 3;
    private Context context;
    private OnStopTraceListener stopListener;
    private OnStartTraceListener startListener;
    /**
     * Static, so the client and the trace are shared by whichever instance exists and are cleared
     * by destroy.
     */
    protected static LBSTraceClient traceClient;
    private OnTrackListener trackListener;
    private TrackQueryListener callback;
    protected static Trace trace;

    private TraceManager(Context context) {
        this.context = context;
        traceClient = new LBSTraceClient(context);
        traceClient.setLocationMode(LocationMode.High_Accuracy);
        initListeners();
    }

    /**
     * The first check avoids locking once the instance exists, and the second stops two threads
     * that both saw null from each building one. The context of any later call is ignored.
     */
    public static TraceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TraceManager.class) {
                if (instance == null) {
                    instance = new TraceManager(context);
                }
            }
        }
        return instance;
    }

    public void createTrace(String name, long startTraceTime, String entityName) {
        // Replaces any earlier trace; startTrace and stopTrace use whichever trace was created
        // last.
        trace = new Trace(context,startTraceTime, entityName, packSize);
    }

    public void initListeners() {
        startListener = new OnStartTraceListener() {
            @Override
            public void onTraceCallback(int status, String s) {
                Log.e("onStartListener", status + "," + s);
            }
        };

        stopListener = new OnStopTraceListener() {
            @Override
            public void onStopTraceSuccess() {
                Log.e("stop", "stop sucess");

            }

            @Override
            public void onStopTraceFailed(int i, String s) {

            }
        };
        trackListener = new OnTrackListener() {
            @Override
            public void onRequestFailedCallback(Result result) {
                // Failures and results go to the listener set by the latest queryHistory call and
                // are dropped while it is null.
                if (callback != null) {
                    callback.onRequestFailed(result);
                }
            }

            @Override
            public void onQueryHistoryTrackCallback(TrackResult result) {
                super.onQueryHistoryTrackCallback(result);
                Log.e("result is", result.toString());
                if (callback != null) {
                    callback.onTrackResult(result);
                }
            }
        };
    }

    public void startTrace() {
        if (traceClient == null) {
            return;
        }
        traceClient.setInterval(5, 30, 20);
        traceClient.startTrace(trace, startListener);
    }

    public void stopTrace() {
        if (traceClient == null) {
            return;
        }
        traceClient.stopTrace(trace, stopListener);
    }

    public void queryHistory(TrackRequest request, TrackQueryListener listener) {
        // The listener is stored before the checks, so even a call that returns early replaces the
        // earlier listener.
        callback = listener;
        if (traceClient == null) {
            return;
        }
        if(listener == null){
            return;
        }
        traceClient.queryHistory(request, trackListener);
    }

    public void destroy() {
        if (traceClient != null) {
            traceClient.onDestroy();
            traceClient = null;
        }
        if (trace != null) {
            trace = null;
        }
        if (instance != null) {
            instance = null;
        }
    }
}
