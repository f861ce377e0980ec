/*
 * GPS fix record: coordinates as doubles, with angle, speed and the date and time parts as shorts,
 * all starting at zero.
 */
package com.qualelin.tbt;

public class GPSDataInfo
{
  public short angle = 0;
  public short day = 0;
  public short hour = 0;
  public double lat = 0.0D;
  public double lon = 0.0D;
  public short minute = 0;
  public short month = 0;
  public short second = 0;
  public short speed = 0;
  public short year = 0;
}
