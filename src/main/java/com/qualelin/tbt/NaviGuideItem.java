/*
 * Guide item with name, icon, length and time used, and a position held both as a GeoPoint and as
 * two doubles.
 */
package com.qualelin.tbt;

public class NaviGuideItem
{
  public GeoPoint geopoint;
  public int m_Icon = 0;
  public double m_Latitude = 0.0D;
  public int m_Length = 0;
  public double m_Longitude = 0.0D;
  public String m_Name;
  public int m_UseTime = 0;
}
