/*
 * Rest area record holding a name, coordinates and m_iRemainDist, which starts at zero.
 */
package com.qualelin.tbt;

public class RestAreaInfo
{
  public double m_dLatitude;
  public double m_dLongitude;
  public int m_iRemainDist = 0;
  public String m_StrName;
}
