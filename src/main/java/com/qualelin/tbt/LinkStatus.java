/*
 * Per-link record of length, pass time, short speed and status, all zero.
 */
package com.qualelin.tbt;

public class LinkStatus
{
  public int m_LinkLen = 0;
  public int m_PassTime = 0;
  public short m_Speed = 0;
  public int m_Status = 0;
}
