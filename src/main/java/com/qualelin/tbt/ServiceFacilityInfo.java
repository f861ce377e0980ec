/*
 * Facility record; name starts empty, remainDist at -1 and type at 0.
 */
package com.qualelin.tbt;

public class ServiceFacilityInfo
{
  public double lat = 0.0D;
  public double lon = 0.0D;
  public String name = "";
  public int remainDist = -1;
  public int type = 0;
}
