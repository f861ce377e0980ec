package com.nordafen.library.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.nordafen.library.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.wr;
import unnamed.ws;
import unnamed.wt;
import unnamed.wu;
import unnamed.xe;
import unnamed.xk;
import unnamed.xm;
import unnamed.xo;

public class OkHttpManager {
    /**
     * 超时连接
     */
    private static final long CONNECT_TIMEOUT = 30;
    /**
     * 读取数据超时
     */
    private static final long READ_TIMEOUT = 10;
    /**
     * 写入数据超时
     */
    private static final long WRITE_TIMEOUT = 10;

    private static xk mOkHttpClient;


    /**
     * 初始化
     */
    public static void init(Context mContext) {
        if (mOkHttpClient == null) {
            mOkHttpClient = new xk()
                    .x()
                    .a(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .b(READ_TIMEOUT, TimeUnit.SECONDS)
                    .c(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .a(configCache(mContext))
                    .a(SSLSocketClient.getSSLSocketFactory())
                    .a(SSLSocketClient.getHostnameVerifier())
                    .a(new OkHttpInterceptor(mContext))
                    .a();
        }

    }

    /**
     * 配置缓存
     */
    private static wr configCache(Context mContext) {
        File cacheFile = new File(mContext.getCacheDir(), "ishow_cache");
        final int cacheSize = 10 * 1024 * 1024; // 10 MiB
        return new wr(cacheFile, cacheSize);
    }

    /**
     * 异步的网络请求
     *
     * @param url       请求地址
     * @param okHttpCallback 后台返回的回调
     */
    public static Callback.Cancelable get(String url, final HttpCallbackListener okHttpCallback) {

        xm request = new xm.a()
                .a(url)
                .b("User-Agent", "ixravik-android")
                .a();

        final wt call = mOkHttpClient.a(request);
        //异步的网络请求，并注册回调监听
        call.a(new wu() {
            @Override
            public void onFailure(wt call, IOException e) {
                okHttpCallback.failure(e);
            }

            @Override
            public void onResponse(wt call, xo response) throws IOException {
                okHttpCallback.success(response.g().d());
            }
        });

        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                call.b();
            }

            @Override
            public boolean isCancelled() {
                return call.c();
            }
        };
    }

    /**
     * 带参数的异步get请求，参数拼接到url上
     *
     * @param url            请求地址
     * @param okHttpCallback 后台返回的回调
     * @param params         请求参数
     */
    public static Callback.Cancelable get(String url, final HttpCallbackListener okHttpCallback, Map<String, String> params) {

        final String paramStr = map2String(params);
        if (!TextUtils.isEmpty(paramStr)) {
            if (url.contains("?")) {
                url += "&" + paramStr;
            } else {
                url += "?" + paramStr;
            }

        }
        return get(url, okHttpCallback);
    }

    /**
     * 同步调用get 方法
     *
     * @param url 请求地址
     * @return 响应内容
     * @throws IOException 请求失败或状态码不是200
     */
    public static byte[] getSync(String url) throws IOException {

        xm request = new xm.a()
                .a(url)
                .a();

        xo response = mOkHttpClient.a(request).a();
        if (response != null) {
            if (response.c() != 200) {
                response.close();
                throw new ConnectException("网络异常，状态码：" + response.c());
            } else {
                return response.g().d();
            }

        }
        return null;
    }

    /**
     * 异步的网络请求
     *
     * @param url            请求地址
     * @param okHttpCallback 后台返回的回调
     * @param params         表单参数
     */
    public static Callback.Cancelable post(String url, final HttpCallbackListener okHttpCallback, Map<String, String> params) {
        xe.a builder = new xe.a();

        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }

        xe formBody = builder.a();
        xm request = new xm.a()
                .a(formBody)
                .a(url)
                .b("User-Agent", "ixravik-android")
                .a();

        final wt call = mOkHttpClient.a(request);
        //异步的网络请求，并注册回调监听
        call.a(new wu() {
            @Override
            public void onFailure(wt call, IOException e) {
                okHttpCallback.failure(e);
            }

            @Override
            public void onResponse(wt call, xo response) throws IOException {
                okHttpCallback.success(response.g().d());
            }
        });

        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                call.b();
            }

            @Override
            public boolean isCancelled() {
                return call.c();
            }
        };
    }

    /**
     * 同步方式提交map
     *
     * @param url    请求地址
     * @param params 表单参数
     * @return 响应内容
     * @throws IOException 请求失败或状态码不是200
     */
    public static byte[] postSync(String url, Map<String, String> params) throws IOException {
        xe.a builder = new xe.a();

        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        xe formBody = builder.a();
        xm request = new xm.a()
                .a(formBody)
                .a(url)
                .a();

        xo response = mOkHttpClient.a(request).a();
        if (response != null) {
            if (response.c() != 200) {
                response.close();
                throw new ConnectException("网络异常，状态码：" + response.c());
            } else {
                return response.g().d();
            }

        }
        return null;

    }


    /**
     * 异步的文件下载
     *
     * @param url            下载地址
     * @param okHttpCallback 下载进度及结果的回调
     * @param params         请求参数
     * @param savePath       保存文件的路径
     */
    public static Callback.Cancelable downLoad(String url, final DownloadListener okHttpCallback, HashMap<String, String> params, final String savePath) {

        //参数组装
        String paramStr = map2String(params);
        if (!TextUtils.isEmpty(paramStr)) {
            if (url.contains("?")) {
                url += "&" + paramStr;
            } else {
                url += "?" + paramStr;
            }
        }

        xm request = new xm.a()
                .a(url)
                .b("User-Agent", "ixravik-android")
                .a(new ws.a().b().d())
                .a();
        final wt downCall = mOkHttpClient.a(request);
        downCall.a(new wu() {
            @Override
            public void onFailure(wt call, IOException e) {
                okHttpCallback.failure(e);
            }

            @Override
            public void onResponse(wt call, xo response) throws IOException {

                int statusCode = response.c();

                if (statusCode != 200) {
                    return;
                }

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;


                // 储存下载文件的目录
                File file = new File(savePath);
                try {
                    is = response.g().c();
                    long total = response.g().a();

                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        //当下载中发现取消时，调用取消回调
                        if (call.c()) {
                            okHttpCallback.onCancel();
                            return;
                        }

                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        okHttpCallback.onDownloading(progress);

                    }
                    fos.flush();

                    // 下载完成
                    okHttpCallback.onDownloadSuccess(file);
                } catch (Exception e) {
                    okHttpCallback.failure(e);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        response.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }

                }
            }
        });

        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                downCall.b();
            }

            @Override
            public boolean isCancelled() {
                return downCall.c();
            }
        };
    }

    /**
     * map转换String
     *
     * @param params 参数
     * @return 形如 key1=value1&key2=value2 的字符串
     */
    private static String map2String(Map<String, String> params) {
        String paramStr = "";
        if (params != null) {
            Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                paramStr += entry.getKey() + "=" + entry.getValue() + "&";
            }
            // 去掉末尾多余的 &
            if (!paramStr.isEmpty()) {
                paramStr = paramStr.substring(0, paramStr.length() - 1);
            }
        }

        return paramStr;
    }
}
