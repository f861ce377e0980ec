/*
 * Remembers the track points handed to the socket, so that when the server replies, the points it
 * did not flag as errors can be picked out. All access goes through one lazily created instance
 * and locks on it. Points pile up until clear is called.
 */
package com.qualelin.trace.socket;

import com.qualelin.trace.core.ReportModel;
import com.qualelin.trace.core.ReportResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最近一次经 socket 发送的轨迹点，收到服务端回复后据此找出上传成功的点。
 */
public class ReportCache {
    private static ReportCache instance;
    private final List<ReportModel> models = new ArrayList<ReportModel>();

    public static synchronized ReportCache getInstance() {
        if (instance == null) {
            instance = new ReportCache();
        }
        return instance;
    }

    public synchronized void clear() {
        models.clear();
    }

    public synchronized void addAll(List<ReportModel> sent) {
        models.addAll(sent);
    }

    /**
     * 已发送的点中不在 result 错误点里的那些。
     */
    public static List<ReportModel> getSuccessModels(ReportResult result) {
        ReportCache cache = getInstance();
        Map<Long, Long> errorPoints = result.getErrorPoints();
        List<ReportModel> success = new ArrayList<ReportModel>();
        // The list is copied under the instance lock, so a concurrent addAll or clear cannot
        // change it during the loop.
        synchronized (cache) {
            for (ReportModel model : cache.models) {
                // A null error map counts every cached point as a success. The id is cast to long
                // so the boxed key is a Long, like the map's keys; an Integer key would never
                // match.
                if (errorPoints == null || !errorPoints.containsKey((long) model.getId())) {
                    success.add(model);
                }
            }
        }
        return success;
    }
}
