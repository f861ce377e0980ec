package com.qualelin.trace.engine;

/** 轨迹纠偏结果. */
public class CarLocation {
    /**
     * Filled by the native library and returned from TraceJni.gpsMatchRoad and
     * statisticsSetGPSInfo.
     */
    public int m_CarDir; //汽车方向
    public int m_MatchGrade; //匹配置信度
    public int m_MatchStatus; //匹配状态
    public double m_Latitude; //纠正后坐标 纬度
    public double m_Longitude; //纠正后坐标 经度
    public int m_Speed; //纠正后的速度
    public long m_Time; //时间
    public float m_fHdop; //水平精度因子

}
