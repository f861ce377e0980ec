package com.ixravik.route.model;

import java.io.Serializable;

/**
 * Walking route response: start and end coordinates and the paths in onFootNaviPaths.
 */
public class OnFootNaviResult implements Serializable {

    public int dataLength;

    public int startX;

    public int startY;

    public int pathNum;

    public int endX;

    public int endY;

    public OnFootNaviPath[] onFootNaviPaths;
}
