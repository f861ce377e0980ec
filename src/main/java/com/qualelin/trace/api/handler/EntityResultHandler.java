/*
 * Forwards an Entity API response to the listener stored in TraceClient; with no listener
 * registered, nothing is parsed. Any status other than the exact text "0", a null one included,
 * goes to the failure callback. On success, backType picks the callback, and the list and column
 * queries are re-parsed into typed results.
 */
package com.qualelin.trace.api.handler;

import com.qualelin.trace.api.ResponseParser;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.listener.OnEntityListener;
import com.qualelin.trace.module.response.Result;

/**
 * 分发 Entity 接口的返回：status 不为 "0" 时回调 onRequestFailedCallback，否则按 backType 回调：
 * 1 添加，2 更新，3 删除，4 查询列表，5 添加列，6 查询列，7 删除列。
 */
public class EntityResultHandler {

    public static void handle(int backType, String json) {
        // Read once into a local, so the null check and the callback use the same listener.
        OnEntityListener listener = TraceClient.entityListener;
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
                listener.onAddEntityCallback(result);
                break;
            case 2:
                listener.onUpdateEntityCallback(result);
                break;
            case 3:
                listener.onDeleteCallback(result);
                break;
            case 4:
                listener.onListEntityCallback(ResponseParser.parseEntities(json));
                break;
            case 5:
                listener.onAddEntityColumn(result);
                break;
            case 6:
                listener.onQueryEntityColumn(ResponseParser.parseEntityColumns(json));
                break;
            case 7:
                listener.onDeleteEntityColumn(result);
                break;
            // Any other backType is dropped without a callback.
            default:
                break;
        }
    }
}
