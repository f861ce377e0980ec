package com.qualelin.api.mapcore.util;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * 地图 SDK 的资源：the SDK's files ship in the app's assets.
 */
public class ResourcesUtil {

    public static AssetManager getAssets(Context context) {
        return context.getAssets();
    }
}
