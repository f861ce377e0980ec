/*
 * Buffers points between the location provider and the trace server. cacheLocation writes each new
 * fix into the local track table, and uploadPack reads up to PACK_SIZE rows, splits them with
 * CommonUtils.groupReports and posts each group through ApiRequests.addTracePoints. Rows leave the
 * table only in deleteAccepted, after a success reply, so points from failed uploads stay and go
 * out in a later pack. A single lazily created instance holds the application context.
 */
package com.qualelin.trace.core;

import android.content.Context;
import android.os.Handler;

import com.qualelin.trace.api.ApiRequests;
import com.qualelin.trace.api.HttpManager;
import com.qualelin.trace.api.ResponseParser;
import com.qualelin.trace.database.TrackDatabase;
import com.qualelin.trace.util.CommonUtils;
import com.qualelin.trace.util.TraceLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轨迹点缓存：每个采集周期把当前位置写入 track 表，每个打包周期经 HTTP 上传表中的点。
 */
public class TraceCache {
    /** 每次打包上传的最多点数。 */
    private static final int PACK_SIZE = 100;
    /** 坐标类型 1：WGS84，即 LocationManager 给出的坐标。 */
    static final int COORD_TYPE = 1;
    private static TraceCache instance;
    private Context context;
    /**
     * Starts at -1, so the first fix is stored; afterwards a fix with the same time as the last
     * stored one is skipped.
     */
    private long lastLocTime = -1;

    private TraceCache(Context context) {
        this.context = context;
    }

    public static synchronized TraceCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an Activity alive.
            instance = new TraceCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 把当前位置存入 track 表；没有位置或位置与上次相同（同一定位时间）时不存。
     */
    public void cacheLocation() {
        if (LocationReporter.sharedProvider == null) {
            return;
        }
        LocationParams params = LocationReporter.sharedProvider.getLocationParams();
        if (params == null || params.getLocTime() == lastLocTime) {
            return;
        }
        lastLocTime = params.getLocTime();
        ReportModel model = new ReportModel();
        model.setLongitude(String.valueOf(params.getLongitude()));
        model.setLatitude(String.valueOf(params.getLatitude()));
        model.setAltitude(String.valueOf(params.getAltitude()));
        model.setLoc_time(String.valueOf(params.getLocTime()));
        model.setDirection(String.valueOf(params.getDirection()));
        model.setSpeed(String.valueOf(params.getSpeed()));
        model.setRadius(String.valueOf(params.getRadius()));
        model.setLoc_type(String.valueOf(params.getGps()));
        model.setCarLoc(params.getCarLoc());
        TrackDatabase.getInstance(context).insert(model);
    }

    /**
     * 上传表中最新的 PACK_SIZE 个点，按 serviceId 和 entityName 分组各发一次 trace/addpointlist。
     * 服务端接受的点从表中删除；请求失败时向 handler 发 20，服务转入缓存状态。
     */
    public void uploadPack(final Handler handler) {
        List<ReportModel> models = TrackDatabase.getInstance(context).queryTracks(0, PACK_SIZE);
        // Each group is sent separately, so two failing groups post message 20 twice.
        for (final List<ReportModel> group : CommonUtils.groupReports(models).values()) {
            upload(context, group, new HttpManager.ResultListener() {
                @Override
                public void onFailure() {
                    if (handler != null) {
                        handler.obtainMessage(20).sendToTarget();
                    }
                }

                @Override
                public void onSuccess(String results, String tag) {
                    // The delete count is not used here. A success reply with a non-zero status
                    // keeps the points but sends no 20.
                    deleteAccepted(context, group, results);
                }
            });
        }
    }

    /**
     * 发送一组点（同一 serviceId 和 entityName），参数 params 为点的 JSON 数组。
     */
    static void upload(Context context, List<ReportModel> group, HttpManager.ResultListener listener) {
        String params;
        try {
            // The whole JSON array goes URL-encoded into a single params value.
            params = URLEncoder.encode(CommonUtils.toJsonArray(group), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            listener.onFailure();
            return;
        }
        // The group must be non-empty: its first record supplies serviceId and entityName for the
        // whole request.
        ReportModel first = group.get(0);
        ApiRequests.addTracePoints(context, first.getServiceId(), first.getEntityName(), COORD_TYPE, params, listener);
    }

    /**
     * 按 addpointlist 的返回删除服务端接受的点（不在 error_points 中的），返回删除的个数；
     * 返回的 status 不为 0 时不删除，返回 -1。
     */
    static int deleteAccepted(Context context, List<ReportModel> group, String response) {
        ReportResult result = ResponseParser.parseErrorPoints(response);
        if (result.getStatus() != 0) {
            TraceLog.error("upload points failed: " + response);
            return -1;
        }
        Map<Long, Long> errorPoints = result.getErrorPoints();
        List<ReportModel> accepted = new ArrayList<ReportModel>();
        for (ReportModel model : group) {
            // Example: ids 1, 2, 3 with error_points key 2 delete rows 1 and 3 and return 2; null
            // error_points deletes the whole group.
            if (errorPoints == null || !errorPoints.containsKey((long) model.getId())) {
                accepted.add(model);
            }
        }
        TrackDatabase.getInstance(context).delete(accepted);
        return accepted.size();
    }
}
