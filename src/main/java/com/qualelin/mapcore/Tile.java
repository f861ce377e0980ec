/*
 * Plain holder for a level and x and y coordinates.
 */
package com.qualelin.mapcore;

public class Tile
{
    public int level;
    public int x;
    public int y;

    public Tile()
    {
    }
}
