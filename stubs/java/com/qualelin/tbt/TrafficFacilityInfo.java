// Stand-in for the native navigation engine's traffic facility struct.
package com.qualelin.tbt;

public class TrafficFacilityInfo {
    public int m_BoardcastType = -1;
    public int m_Distance;
    public int m_LimitSpeed;
    public double m_Latitude;
    public double m_Longitude;
}
