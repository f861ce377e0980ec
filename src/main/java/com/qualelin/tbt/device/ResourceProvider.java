/*
 * Keeps the application context captured at layout inflation so later code can reach Resources. It
 * also holds a shared, unsynchronized map from engine voice codes to broadcast text.
 */
package com.qualelin.tbt.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 导航界面的资源：布局、图片，以及引擎语音编码对应的播报文字
 */
public class ResourceProvider {

    /**
     * 引擎以 "5003" 加编码播报时，编码对应的文字（前面加“欢迎进入”）
     */
    public static Map<String, String> voiceTexts = new HashMap<String, String>();

    private static Context context;

    public static View inflate(Activity activity, int layoutId, ViewGroup root) {
        context = activity.getApplicationContext();
        return activity.getLayoutInflater().inflate(layoutId, root);
    }

    /**
     * 导航界面第一次加载布局之后可用
     */
    public static Resources getResources() {
        // Until inflate has run once, context is null and this call throws NullPointerException.
        return context.getResources();
    }
}
