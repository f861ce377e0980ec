/*
 * Builds request identifiers: a random session id for each request, and a device id that hashes
 * the Android id together with that session and extra text.
 */
package com.qualelin.trace.net;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class RequestTokens {

    /** 每个请求一个新的会话 id。 */
    public static String createSessionId() {
        // Removing the dashes from the UUID text leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 设备 id：ANDROID_ID、会话 id 和 extra 的 MD5。 */
    public static String createDeviceId(Context context, String session, String extra) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Md5Util.md5Hex(androidId + session + extra);
    }
}
