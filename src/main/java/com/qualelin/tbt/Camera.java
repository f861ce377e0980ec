/*
 * Public-field record of a camera's speed, type and coordinates.
 */
package com.qualelin.tbt;

public class Camera
{
  public int m_CameraSpeed;
  public int m_CameraType;
  public double m_Latitude;
  public double m_Longitude;
}
