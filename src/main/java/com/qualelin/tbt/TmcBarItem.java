/*
 * Plain holder that pairs a status value with a length.
 */
package com.qualelin.tbt;

public class TmcBarItem {
    public int m_Status;
    public int m_Length;
}
