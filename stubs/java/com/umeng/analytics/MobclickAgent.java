// Stand-in for the analytics SDK (com.umeng.analytics): the app's page and session calls are
// accepted and nothing is counted or sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
