/*
 * Returns the first non-empty identifier from three DeviceInfo sources, tried in turn. A null
 * context is rejected up front with QualelinNaviException, before any lookup can fail.
 */
package com.qualelin.tbt.device;

import android.content.Context;
import android.text.TextUtils;

import com.qualelin.api.navi.QualelinNaviException;

/**
 * 设备标识：IMEI，取不到时用 Android id，再取不到时用本地保存的 UUID
 */
public class DeviceIdHelper {

    public static String getDeviceId(Context context) throws QualelinNaviException {
        if (context == null) {
            throw new QualelinNaviException("context is null");
        }
        String id = DeviceInfo.getDeviceId2(context);
        // TextUtils.isEmpty counts both null and "" as missing.
        if (TextUtils.isEmpty(id)) {
            id = DeviceInfo.getAndroidId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = DeviceInfo.getUuid(context);
        }
        return id;
    }
}
