/*
 * Forwards a service response to TraceClient's service listener and ignores backType. Failures go
 * to onRequestFailedCallback; success wraps status, message and the whole unparsed JSON text in a
 * DataResult, leaving parsing of data to the listener.
 */
package com.qualelin.trace.api.handler;

import com.qualelin.trace.api.ResponseParser;
import com.qualelin.trace.core.TraceClient;
import com.qualelin.trace.listener.OnServiceListener;
import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.data.DataResult;

/**
 * 分发 service 类请求的返回：status 不为 "0" 时回调 onRequestFailedCallback，否则把返回的原文放入
 * DataResult.data 回调 onRequestSucessCallback。
 */
public class ServiceResultHandler {

    public static void handle(int backType, String json) {
        OnServiceListener listener = TraceClient.serviceListener;
        if (listener == null) {
            return;
        }
        Result result = ResponseParser.parseResult(json);
        // A null status counts as failure, since only the exact text "0" passes.
        if (!"0".equals(result.getStatus())) {
            listener.onRequestFailedCallback(result);
            return;
        }
        DataResult dataResult = new DataResult();
        dataResult.setStatus(result.getStatus());
        dataResult.setMessage(result.getMessage());
        dataResult.setData(json);
        listener.onRequestSucessCallback(dataResult);
    }
}
