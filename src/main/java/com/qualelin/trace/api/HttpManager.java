/*
 * Queues HTTP requests on a shared cached thread pool and turns each outcome into a JSON result
 * for a result handler chosen by the request's disFlag. execute stores the base URL in the static
 * baseUrl field and submits an HttpTask with this manager as its HttpCallback. The task reads
 * baseUrl later on a pool thread, so it sees whatever value the most recent execute call wrote.
 * The task then calls onFailure, onResponse or onException, which forward to the notify methods or
 * to dispatchResult.
 */
package com.qualelin.trace.api;

import android.content.Context;

import com.qualelin.trace.api.handler.EntityResultHandler;
import com.qualelin.trace.api.handler.FenceResultHandler;
import com.qualelin.trace.api.handler.ServiceResultHandler;
import com.qualelin.trace.api.handler.TraceResultHandler;
import com.qualelin.trace.util.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager implements HttpCallback {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile HttpManager instance;
    public static String baseUrl;
    ExecutorService executor;

    private HttpManager() {
        // A cached pool starts a new thread when none is idle, so requests run in parallel with no
        // queue limit.
        this.executor = Executors.newCachedThreadPool();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public void execute(HttpParam httpParam, Context context) {
        // A null parameter object is dropped silently, and no callback or listener is ever told.
        if (null == httpParam) {
            return;
        }
        HttpManager.baseUrl = CommonUtils.getBaseUrl(context);
        executor.submit(new HttpTask(httpParam, this, context));
    }

    /**
     * Same as the other execute, but the task also reports to resultListener with this tag; see
     * HttpSender for when each listener method fires.
     */
    public void execute(String tag, HttpParam httpParam, Context context, ResultListener resultListener) {
        if (null == httpParam) {
            return;
        }
        HttpManager.baseUrl = CommonUtils.getBaseUrl(context);
        executor.submit(new HttpTask(tag, httpParam, this, context, resultListener));
    }

    /**
     * 网络异常
     */
    public void notifyRequestFailed(String disFlag) {
        // Each notify method returns at once for an empty disFlag, which is HttpParam's default,
        // so requests without a flag get no error report; the handlers always receive backType 0
        // from these methods.
        if (disFlag.equals("")) {
            return;
        }
        if ("service".equals(disFlag)) {
            ServiceResultHandler.handle(0, "{\"status\":10002,\"message\":\"请求失败\"}");
        }
        if ("entity".equals(disFlag)) {
            EntityResultHandler.handle(0, "{\"status\":10002,\"message\":\"请求失败\"}");
        }
        if ("trace".equals(disFlag)) {
            TraceResultHandler.handle(0, "{\"status\":10002,\"message\":\"请求失败\"}");
        }
        if ("fence".equals(disFlag)) {
            FenceResultHandler.handle(0, "{\"status\":10002,\"message\":\"请求失败\"}");
        }
        "points".equals(disFlag);
    }

    /**
     * 网络状态错误 没有返回结果 500 404
     */
    public void notifyServerError(String disFlag, int code) {
        if (disFlag.equals("")) {
            return;
        }
        // Example: code 404 gives the message "服务器返回错误 code +404" with status 10001.
        String result = "{\"status\":10001,\"message\":\"服务器返回错误 code +" + code + "\"}";
        if ("service".equals(disFlag)) {
            ServiceResultHandler.handle(0, result);
        }
        if ("entity".equals(disFlag)) {
            EntityResultHandler.handle(0, result);
        }
        if ("trace".equals(disFlag)) {
            TraceResultHandler.handle(0, result);
        }
        if ("fence".equals(disFlag)) {
            FenceResultHandler.handle(0, result);
        }
        "points".equals(disFlag);
    }

    /**
     * 请求无网络
     */
    public void notifyNoNetwork(String disFlag) {
        if (disFlag.equals("")) {
            return;
        }
        if ("service".equals(disFlag)) {
            ServiceResultHandler.handle(0, "{\"status\":10003,\"message\":\"无网络连接\"}");
        }
        if ("entity".equals(disFlag)) {
            EntityResultHandler.handle(0, "{\"status\":10003,\"message\":\"无网络连接\"}");
        }
        if ("trace".equals(disFlag)) {
            TraceResultHandler.handle(0, "{\"status\":10003,\"message\":\"无网络连接\"}");
        }
        if ("fence".equals(disFlag)) {
            FenceResultHandler.handle(0, "{\"status\":10003,\"message\":\"无网络连接\"}");
        }
        "points".equals(disFlag);
    }

    /**
     * 获取结果
     */
    public void dispatchResult(int backType, String disFlag, String result) {
        // Unlike the notify methods, this passes the request's own backType through; a flag that
        // matches none of the four names delivers nothing.
        if ("service".equals(disFlag)) {
            ServiceResultHandler.handle(backType, result);
        }
        if ("entity".equals(disFlag)) {
            EntityResultHandler.handle(backType, result);
        }
        if ("trace".equals(disFlag)) {
            TraceResultHandler.handle(backType, result);
        }
        if ("fence".equals(disFlag)) {
            FenceResultHandler.handle(backType, result);
        }
        "points".equals(disFlag);
    }

    /**
     * Reached from HttpTask when the device has no network, and reported with status 10003.
     */
    @Override
    public void onFailure(int backType, String disFlag) {
        notifyNoNetwork(disFlag);
    }

    /**
     * Only status 200 counts as success; any other code becomes a status 10001 report.
     */
    @Override
    public void onResponse(int code, String results, int backType, String disFlag) {
        if (code == 200) {
            dispatchResult(backType, disFlag, results);
        } else {
            notifyServerError(disFlag, code);
        }
    }

    /**
     * Per-request listener: onSuccess receives the body and the caller's tag on status 200, and
     * onFailure fires otherwise or when the task throws.
     */
    public interface ResultListener {
        void onFailure();

        void onSuccess(String results, String tag);
    }

    /**
     * Reached when HttpTask catches an exception; the message is dropped and status 10002 is
     * reported.
     */
    @Override
    public void onException(String str, int backType, String disFlag) {
        notifyRequestFailed(disFlag);
    }

}
