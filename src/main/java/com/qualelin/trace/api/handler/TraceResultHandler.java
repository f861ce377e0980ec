/*
 * Forwards a track API response to TraceClient's track listener and skips all parsing when none is
 * set. A status other than "0" calls the failure callback; otherwise backType picks the callback,
 * with the history and column queries parsed into typed results.
 */
package com.qualelin.trace.api.handler;

import com.qualelin.trace.api.ResponseParser;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.listener.OnTrackListener;
import com.qualelin.trace.module.response.Result;

/**
 * 分发轨迹接口的返回：status 不为 "0" 时回调 onRequestFailedCallback，否则按 backType 回调：
 * 1 历史轨迹，2 添加属性列，3 查询属性列，4 删除属性列。
 */
public class TraceResultHandler {

    public static void handle(int backType, String json) {
        // Read once, so the check and the call use the same listener.
        OnTrackListener listener = TraceClient.trackListener;
        if (listener == null) {
            return;
        }
        Result result = ResponseParser.parseResult(json);
        if (!"0".equals(result.getStatus())) {
            listener.onRequestFailedCallback(result);
            return;
        }
        switch (backType) {
            case 1:
                listener.onQueryHistoryTrackCallback(ResponseParser.parseTrack(json));
                break;
            case 2:
                listener.onAddTrackColumn(result);
                break;
            case 3:
                listener.onQueryTrackColumn(ResponseParser.parseTrackColumns(json));
                break;
            case 4:
                listener.onDeleteTrackColumn(result);
                break;
            // Unlisted backType values end with no callback at all.
            default:
                break;
        }
    }
}
