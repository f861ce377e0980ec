/*
 * Stand-in for the map's native GL renderer on a TextureView: draws exactly as the plain
 * MapGLSurfaceView stand-in does (flat background, overlays as simple shapes at projected points).
 */
package com.qualelin.api.mapcore;

import android.content.Context;

public class MapGLTextureView extends MapGLSurfaceView {

    public MapGLTextureView(Context context) {
        super(context);
    }
}
