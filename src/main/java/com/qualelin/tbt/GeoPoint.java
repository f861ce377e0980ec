/*
 * Latitude and longitude pair with public fields, both starting at 0.0.
 */
package com.qualelin.tbt;

public class GeoPoint
{
  public double m_Lat = 0.0D;
  public double m_Lon = 0.0D;
}
