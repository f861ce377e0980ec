/*
 * Record for a named group of segments: start segment id, count, distance, speed, toll, status and
 * two flags.
 */
package com.qualelin.tbt;

public class GroupSegment
{
  public int m_bArrivePass = 0;
  public int m_bIsSrucial = 0;
  public String m_GroupName;
  public int m_nDistance = 0;
  public int m_nSegCount = 0;
  public int m_nSpeed = 0;
  public int m_nStartSegId;
  public int m_nStatus;
  public int m_nToll = 0;
}
