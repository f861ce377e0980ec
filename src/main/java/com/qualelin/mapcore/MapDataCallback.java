/*
 * Lets the map core ask for its grid lists for a frame, with the GL context, before it draws.
 */
package com.qualelin.mapcore;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图核心绘制前取网格列表的回调。
 */
public interface MapDataCallback {

    void fillGridLists(GL10 gl, MapCore mapCore, int frame);
}
