/*
 * Static HTTP helper built on one shared OkHttpClient. init must run first; it sets timeouts in
 * seconds, a disk cache, the TLS settings from SSLSocketClient and OkHttpInterceptor. GET and form
 * POST each come in two forms. The asynchronous form reports through HttpCallbackListener and
 * returns a Callback.Cancelable wrapping the call; the synchronous form returns the body bytes or
 * throws. downLoad streams a GET body to a file and reports through DownloadListener. Status 200
 * is the only success in every method. map2String turns parameter maps into encoded query strings.
 */
package com.nordafen.library.okhttp;

import android.content.Context;
import android.net.Uri;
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

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    /**
     * Built only by init, so init must be called before any request method, since they all use
     * this field directly.
     */
    private static OkHttpClient mOkHttpClient;


    /**
     * 初始化
     */
    public static void init(Context mContext) {
        // Only the first call builds the client; later calls, even with another context, keep the
        // existing one.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .cache(configCache(mContext))
                    .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                    .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                    .addInterceptor(new OkHttpInterceptor(mContext))
                    .build();
        }

    }

    /**
     * 配置缓存
     */
    private static Cache configCache(Context mContext) {
        // The cache lives in a subfolder of the app's cache directory and is capped at 10 MiB;
        // OkHttp evicts entries beyond that size.
        File cacheFile = new File(mContext.getCacheDir(), "ishow_cache");
        final int cacheSize = 10 * 1024 * 1024; // 10 MiB
        return new Cache(cacheFile, cacheSize);
    }

    /**
     * 异步的网络请求
     *
     * @param url       请求地址
     * @param okHttpCallback 后台返回的回调
     */
    public static Callback.Cancelable get(String url, final HttpCallbackListener okHttpCallback) {

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "ixravik-android")
                .build();

        // enqueue returns at once, and OkHttp invokes these callbacks on its own background
        // thread, so listener methods do not run on the UI thread.
        final Call call = mOkHttpClient.newCall(request);
        //异步的网络请求，并注册回调监听
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                okHttpCallback.failure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200, including other 2xx codes, is reported as a
                // ConnectException carrying the code.
                if (response.code() != 200) {
                    // Closing releases the connection, since the body is not read on this path.
                    response.close();
                    okHttpCallback.failure(new ConnectException("网络异常，状态码：" + response.code()));
                    return;
                }
                // bytes() reads the whole body into memory and closes it.
                okHttpCallback.success(response.body().bytes());
            }
        });

        // Cancelling stops the call; a cancel while queued or in flight usually arrives as
        // onFailure with an IOException.
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCancelled() {
                return call.isCanceled();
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

        final String query = map2String(params);
        if (!TextUtils.isEmpty(query)) {
            if (url.contains("?")) {
                url += "&" + query;
            } else {
                url += "?" + query;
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

        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute blocks the calling thread until the response arrives, so this has to run off the
        // Android main thread.
        Response response = mOkHttpClient.newCall(request).execute();
        if (response != null) {
            if (response.code() != 200) {
                response.close();
                throw new ConnectException("网络异常，状态码：" + response.code());
            } else {
                // Reads the full body into memory, after which the body is closed.
                return response.body().bytes();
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
        // Entries become application/x-www-form-urlencoded fields; a null map sends an empty form
        // body.
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .header("User-Agent", "ixravik-android")
                .build();

        // Handled like the GET variant: non-200 codes go to failure, otherwise the full body is
        // delivered.
        final Call call = mOkHttpClient.newCall(request);
        //异步的网络请求，并注册回调监听
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                okHttpCallback.failure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    response.close();
                    okHttpCallback.failure(new ConnectException("网络异常，状态码：" + response.code()));
                    return;
                }
                okHttpCallback.success(response.body().bytes());
            }
        });

        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCancelled() {
                return call.isCanceled();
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
        // Same form encoding as post, but unlike the asynchronous methods no User-Agent header is
        // set.
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();

        // Blocks until the response is available; a non-200 code closes the response and throws
        // ConnectException.
        Response response = mOkHttpClient.newCall(request).execute();
        if (response != null) {
            if (response.code() != 200) {
                response.close();
                throw new ConnectException("网络异常，状态码：" + response.code());
            } else {
                return response.body().bytes();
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
        String query = map2String(params);
        if (!TextUtils.isEmpty(query)) {
            if (url.contains("?")) {
                url += "&" + query;
            } else {
                url += "?" + query;
            }
        }

        // noStore keeps the downloaded file out of the shared HTTP cache.
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "ixravik-android")
                .cacheControl(new CacheControl.Builder().noStore().build())
                .build();
        final Call downCall = mOkHttpClient.newCall(request);
        downCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                okHttpCallback.failure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                int statusCode = response.code();

                if (statusCode != 200) {
                    response.close();
                    okHttpCallback.failure(new ConnectException("网络异常，状态码：" + statusCode));
                    return;
                }

                InputStream is = null;
                // The body is copied in 2048-byte chunks, so large files never sit fully in
                // memory.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;


                // 储存下载文件的目录
                File file = new File(savePath);
                // savePath names the target file itself; FileOutputStream creates or overwrites it
                // and throws if the parent directory is missing, which then goes to failure.
                try {
                    is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported.
                    long total = response.body().contentLength();

                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Cancellation is checked before each chunk is written; on cancel only
                    // onCancel fires, and the partly written file stays on disk.
                    while ((len = is.read(buf)) != -1) {
                        //当下载中发现取消时，调用取消回调
                        if (call.isCanceled()) {
                            okHttpCallback.onCancel();
                            return;
                        }

                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50; the int cast
                            // truncates toward zero.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            okHttpCallback.onDownloading(progress);
                        }

                    }
                    fos.flush();

                    // 下载完成
                    okHttpCallback.onDownloadSuccess(file);
                } catch (Exception e) {
                    // Any exception while reading or writing, runtime ones included, is reported
                    // as failure.
                    okHttpCallback.failure(e);
                } finally {
                    // Close errors are ignored; the file stream is closed in its own try, so a
                    // failing close of the input or response does not skip it.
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
                downCall.cancel();
            }

            @Override
            public boolean isCancelled() {
                return downCall.isCanceled();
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
        // Example: {a=1, b=x&y} gives a=1&b=x%26y; keys and values are percent-encoded, and pair
        // order follows the map's iteration order.
        String query = "";
        if (params != null) {
            Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                query += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()) + "&";
            }
            // 去掉末尾多余的 &
            if (!query.isEmpty()) {
                // Removes the trailing & left by the loop; a null or empty map yields the empty
                // string.
                query = query.substring(0, query.length() - 1);
            }
        }

        return query;
    }
}
