/*
 * A MapView whose constructors pass 1 to the parent, so the delegate draws the map on a texture
 * view.
 */
package com.qualelin.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在 TextureView 上绘制的地图视图。
 */
public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
    }
}
