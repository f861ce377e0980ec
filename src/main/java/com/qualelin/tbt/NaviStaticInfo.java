/*
 * Serializable record of integer trip counters and totals, all starting at zero. It covers average
 * and highest speed, brake, overspeed and reroute counts, driven and estimated distance and time,
 * slow time and the start second.
 */
package com.qualelin.tbt;

import java.io.Serializable;

public class NaviStaticInfo
  implements Serializable
{
  public int m_nAverageSpeed = 0;
  public int m_nBrakesCount = 0;
  public int m_nDrivenDist = 0;
  public int m_nDrivenTime = 0;
  public int m_nEstimateDist = 0;
  public int m_nEstimateTime = 0;
  public int m_nHighestSpeed = 0;
  public int m_nOverspeedCount = 0;
  public int m_nRerouteCount = 0;
  public int m_nSlowTime = 0;
  public int m_nStartSecond = 0;
}
