/*
 * Static JNI bridge to the native library loaded under the name "trace". init takes a JniCallback
 * for motion-status updates, and gpsMatchRoad returns a corrected CarLocation. The statistics
 * methods form one evaluation session: statisticsStart opens it, the set methods feed thresholds,
 * speed limit, GPS and sensor samples, and statisticsStop closes it and returns a
 * NaviStatisticsResult.
 */
package com.qualelin.trace.engine;

public class TraceJni {

    // 加载动态库
    static {
        // UnsatisfiedLinkError is swallowed with nothing logged, so the class still loads when the
        // library is absent; the missing library only shows up as an UnsatisfiedLinkError on the
        // first native call.
        try {
            System.loadLibrary("trace");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public native static int init(JniCallback speedCallBack, String tuxing,String classifier);

    public native static String getVersion();
    public native static void destroy();


   public native static CarLocation gpsMatchRoad(int request, double prevLatitude,
                                          double prevLongitude, double prevTime, double speed,
                                          int carDir, int matchStatus, int matchGrade,
                                          int bridgeCount, int mapDataVer, int PrevMatchStatus,
                                          int roadID,double precision);


    /** 开始评价。 */
    public native static void statisticsStart();

    /** 结束评价并返回结果。 */
     public native static NaviStatisticsResult statisticsStop();

    /** 设置GPS、方向信息。 */
    public native static CarLocation statisticsSetGPSInfo(long timeStamp, double latitude,
                                                   double longitude, double altitude, double speed, double direction,
                                                   int locationType, int satellites);
    /** 设置传感器信息。 */
    public native static void statisticsSetSensorInfo(long timeStamp, int type, double x,
                                               double y, double z);
    /** 设置评价所需要的参数。 */
    public native static void statisticsSetParam(double SpeedupThres, double SlowdownThres,
                                          double TurnThres);
    /**
     * 设置评价对应的道路限速。
     *
     * @param speedlimit
     *            限速。
     * @param tolerance
     *            容忍度。
     */
   public native static void statisticsSetSpeedLimit(double speedlimit, double tolerance);

}
