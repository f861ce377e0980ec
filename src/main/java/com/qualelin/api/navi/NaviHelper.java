/*
 * Keeps the screen lit during navigation with a wake lock, and keeps a bit mask of which
 * broadcasts the engine should give. Each change to the mask sends the whole mask to the engine.
 * The wake lock is held from setScreenAlwaysBright(true) until setScreenAlwaysBright(false) or
 * destroy, and both of those release it.
 */
package com.qualelin.api.navi;

import android.content.Context;
import android.os.PowerManager;

/**
 * 导航辅助：导航中屏幕常亮，以及引擎的信息、电子眼播报开关
 */
class NaviHelper {

    /** 引擎播报模式的各位：导航信息、电子眼信息、监控电子眼 */
    static final int DETECT_INFO = 1;
    static final int DETECT_CAMERA = 2;
    static final int DETECT_MONITOR_CAMERA = 4;

    private Context context;
    private NaviEngine naviEngine;
    private PowerManager.WakeLock wakeLock;
    /**
     * Starts with all three bits set, 1|2|4 = 7; turning the camera bit off gives 7 & ~2 = 5.
     */
    private int detectedMode = DETECT_INFO | DETECT_CAMERA | DETECT_MONITOR_CAMERA;

    NaviHelper(Context context, NaviEngine naviEngine) {
        this.context = context;
        this.naviEngine = naviEngine;
    }

    void setScreenAlwaysBright(boolean bright) {
        // The null checks make repeat calls harmless: a second true does not take another lock,
        // and a second false does not release twice.
        if (bright && wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "NaviSDK:navi");
            wakeLock.acquire();
        } else if (!bright && wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    void setInfoUpdateEnabled(boolean enabled) {
        setDetected(DETECT_INFO, enabled);
    }

    void setCameraInfoUpdateEnabled(boolean enabled) {
        setDetected(DETECT_CAMERA, enabled);
    }

    void setMonitorCameraEnabled(boolean enabled) {
        setDetected(DETECT_MONITOR_CAMERA, enabled);
    }

    private void setDetected(int bit, boolean enabled) {
        detectedMode = enabled ? detectedMode | bit : detectedMode & ~bit;
        // With no engine only the local mask changes; the next change made with an engine sends
        // the full mask, earlier changes included.
        if (naviEngine != null) {
            naviEngine.setDetectedMode(detectedMode);
        }
    }

    void destroy() {
        setScreenAlwaysBright(false);
    }
}
