/*
 * Mutable car position record; every field, including the timestamp, starts at zero.
 */
package com.qualelin.tbt;

public class CarLocation
{
  public int m_CarDir = 0;
  public double m_Latitude = 0.0D;
  public double m_Longitude = 0.0D;
  public int m_MatchStatus = 0;
  public int m_Speed = 0;
  public float m_fHdop = 0;

  public long m_time=0;
  
}
