/*
 * Sends speed-test results as a JSON array of objects with host, delay, statusCode and fromDns,
 * posted through BaseRequest.run. Both hooks only pass events on to the callback. With the default
 * ReportCallback, a 2xx reply therefore ends in onSuccess.
 */
package com.albetor.sdk.report;

import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.speedtest.SpeedResult;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测速结果上报: posts the results as a JSON array to the config's report URL.
 */
public final class ResultBatchRequest extends BaseRequest {
    private static final String TAG = ResultBatchRequest.class.getSimpleName();

    private final List<SpeedResult> results;

    public ResultBatchRequest(List<SpeedResult> results) {
        super(TAG);
        this.results = results;
    }

    @Override
    protected final String getMethod() {
        return "POST";
    }

    @Override
    protected final HttpEntity buildEntity() {
        // Any failure while building the JSON returns null, which run reports as "no request
        // body".
        try {
            JSONArray array = new JSONArray();
            for (SpeedResult result : results) {
                JSONObject item = new JSONObject();
                item.put("host", result.getHost());
                item.put("delay", result.getDelay());
                item.put("statusCode", result.getStatusCode());
                item.put("fromDns", result.isFromDns());
                array.put(item);
            }
            StringEntity entity = new StringEntity(array.toString(), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected final String getName() {
        // Read when the request is sent, not when it is built. A malformed URL makes new URL
        // throw, and a missing ProxyContext causes a null dereference; run catches either one and
        // reports it through onFailure.
        return ProxyContext.getInstance().getSdkConfig().getLogPolicy().getReportUrl();
    }

    @Override
    protected final void onSent(String name) {
        if (listener != null) {
            listener.onSent();
        }
    }

    @Override
    protected final void onResponse(String content) {
        if (listener != null) {
            // Passes the raw reply text on; the callback decides what counts as success.
            listener.onResponse(content);
        }
    }
}
