package com.nordafen.library.okhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import unnamed.ws;
import unnamed.xi;
import unnamed.xm;
import unnamed.xo;

public class OkHttpInterceptor implements xi {

    private Context context;

    public OkHttpInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public xo intercept(xi.a chain) throws IOException {

        xm request = chain.a();
        // 无网络时强制使用缓存
        if (!isNetworkConnected()) {
            request = chain.a().e()
                    .a(ws.b)
                    .a();
        }

        xo originalResponse = chain.a(request);
        String cacheControl = "public,max-age=" + 60;

        return originalResponse.h()
                .a("Cache-Control", cacheControl)
                .b("Pragma")
                .a();
    }

    /**
     * 判断网络是否连接
     */
    public boolean isNetworkConnected() {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
