/*
 * Public-field record of car direction, position, speed, end-point angle and the m_Last values,
 * all starting at zero.
 */
package com.qualelin.tbt;

public class DirectionNaviInfo
{
  public int m_CarDir = 0;
  public int m_EndPntAngle = 0;
  public int m_LastDistance = 0;
  public int m_LastTime = 0;
  public double m_Latitude = 0.0D;
  public double m_Longitude = 0.0D;
  public int m_Speed = 0;
}
