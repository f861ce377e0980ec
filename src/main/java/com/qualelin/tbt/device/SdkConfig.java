/*
 * Holds SDK-wide static settings. versionString is built once at class initialization from sdkName
 * and QualelinNavi.getVersion(), so later changes to sdkName do not alter it.
 */
package com.qualelin.tbt.device;

import com.qualelin.api.navi.QualelinNavi;

public class SdkConfig {
    public static float scaleFactor = 0.9F;
    public static String sdkName = "NaviSDK";
    public static String extraInfo = "";
    public static final String versionString = sdkName + " Android " + QualelinNavi.getVersion();
    public static final Visibility visibility = Visibility.PUBLIC;

    public enum Visibility {
        PUBLIC, OTHER
    }
}
