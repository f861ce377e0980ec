/*
 * Polygon stored as parallel float arrays with a point count; the arrays start null.
 */
package com.qualelin.tbt;

public class MPolygon
{
  public float[] latitudes;
  public float[] longitudes;
  public int pointCount = 0;
}
