/*
 * Contract for one tile layer. OverlayManager drives it with startLoadTask(false) on camera
 * changes while visible, pause and resume from its own calls, and destroy from clear.
 */
package com.qualelin.api.mapcore;

import javax.microedition.khronos.opengles.GL10;

/**
 * 瓦片图层。
 */
public interface TileOverlayDelegate {

    void destroy();

    void stopLoading();

    String getName();

    void setZIndex(float zIndex);

    float getZIndex();

    void setVisible(boolean visible);

    boolean isVisible();

    boolean isSameAs(TileOverlayDelegate other);

    int getIdentity();

    void draw(GL10 gl);

    void startLoadTask(boolean clearFirst);

    void resume();

    void pause();

    void setPaused(boolean paused);
}
