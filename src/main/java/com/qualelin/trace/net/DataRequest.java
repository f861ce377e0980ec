/*
 * Upload request whose body is a copy of the caller's bytes and whose URL carries session, device
 * and app identifiers fixed at construction. With null params and a non-empty body, BaseRequest
 * sends the body unchanged to the formatted URL.
 */
package com.qualelin.trace.net;

import android.content.Context;

import com.qualelin.trace.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class DataRequest extends BaseRequest{

    private byte[] data;
    private String deviceId = "";
    private String sessionId = "";
    private String appInfo = "";
    private String url;

    public DataRequest(Context context, byte[] data) {
        // Cloned so later changes to the caller's array don't alter what is sent; a null array
        // throws here.
        this.data = data.clone();
        sessionId = RequestTokens.createSessionId();
        // The device id is derived from the session id just created, so these two lines must stay
        // in this order.
        deviceId  = RequestTokens.createDeviceId(context,sessionId,"");
        appInfo = AppInfo2.getAppInfo(context);
        url = CommonUtils.getLogUrl(context) + UploadConfig.uploadUrl;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/html");
        headers.put("Content-Length", String.valueOf(data.length));
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String getUrl() {
        // Fills the template's format arguments in order: three fixed values, then the session id,
        // device id and app info.
        return String.format(url,"6", "1", "0", sessionId, deviceId, appInfo);
    }

    @Override
    public byte[] getBody() {
        return data;
    }
}
