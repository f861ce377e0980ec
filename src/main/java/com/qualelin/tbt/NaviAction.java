/*
 * Holds two int codes, m_MainAction and m_AssitAction; the second starts at zero.
 */
package com.qualelin.tbt;

public class NaviAction
{
  public int m_AssitAction = 0;
  public int m_MainAction;
}
