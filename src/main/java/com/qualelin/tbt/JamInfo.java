/*
 * Jam point record of latitude, longitude and speed.
 */
package com.qualelin.tbt;

public class JamInfo
{
  public double lat;
  public double lon;
  public int speed;
}
