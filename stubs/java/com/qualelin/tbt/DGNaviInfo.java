// Stand-in for the native navigation engine's guidance struct (filled by NaviEngine's stand-in).
package com.qualelin.tbt;

/**
 * Bare fields; camera distance and index start at -1, names empty.
 */
public class DGNaviInfo {
    public int m_Type;
    public String m_CurRoadName = "";
    public String m_NextRoadName = "";
    public int m_SegRemainDis;
    public int m_SegRemainTime;
    public int m_RouteRemainDis;
    public int m_RouteRemainTime;
    public int m_Icon;
    public int m_CurSegNum;
    public int m_CurLinkNum;
    public int m_Speed;
    public double m_Longitude;
    public double m_Latitude;
    public int m_CameraDist = -1;
    public int m_CameraIndex = -1;
    public int m_IntervalCameraDist;
    public int m_IntervalCameraLimitSpeed;
    public int m_IntervalCameraAdvisorySpeed;
}
