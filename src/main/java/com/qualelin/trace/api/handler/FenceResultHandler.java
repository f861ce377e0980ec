/*
 * Forwards a fence API response to TraceClient's geofence listener; with no listener, the response
 * is dropped unparsed. A status other than "0" goes to the failure callback, and otherwise
 * backType selects the callback. Both create kinds build a FenceCreateResult, while the list,
 * monitor-status and alarm queries are parsed by ResponseParser.
 */
package com.qualelin.trace.api.handler;

import com.qualelin.trace.api.ResponseParser;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.listener.OnGeoFenceListener;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.fence.FenceCreateResult;

import org.json.JSONObject;

/**
 * 分发围栏接口的返回：status 不为 "0" 时回调 onRequestFailedCallback，否则按 backType 回调：
 * 创建时 backType 为围栏形状（1 圆形，2 多边形），3 更新，4 删除，5 查询列表，6 监控状态，7 历史报警。
 */
public class FenceResultHandler {

    public static void handle(int backType, String json) {
        OnGeoFenceListener listener = TraceClient.geoFenceListener;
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
                // backType 1 and 2 name the fence shape, so the same parse feeds both the circular
                // and the polygon callbacks.
                listener.onCreateCircularFenceCallback(parseFenceCreate(result, json));
                break;
            case 2:
                listener.onCreateVertexesFenceCallback(parseFenceCreate(result, json));
                break;
            case 3:
                listener.onUpdateFenceCallback(result);
                break;
            case 4:
                listener.onDeleteFenceCallback(result);
                break;
            case 5:
                listener.onQueryFenceListCallback(ResponseParser.parseFences(json));
                break;
            case 6:
                listener.onQueryMonitoredStatusCallback(ResponseParser.parseAlarms(json));
                break;
            case 7:
                listener.onQueryHistoryAlarmCallback(ResponseParser.parseHisAlarms(json));
                break;
            // Unknown backType values produce no callback.
            default:
                break;
        }
    }

    private static FenceCreateResult parseFenceCreate(Result result, String json) {
        FenceCreateResult createResult = new FenceCreateResult();
        createResult.setStatus(result.getStatus());
        createResult.setMessage(result.getMessage());
        try {
            // fence_id is read from the top level of the response. A missing key or unparsable
            // text leaves it unset, while status and message are still delivered.
            createResult.setFence_id(new JSONObject(json).getString("fence_id"));
        } catch (Exception e) {
        }
        return createResult;
    }
}
