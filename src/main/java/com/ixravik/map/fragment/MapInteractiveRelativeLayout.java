/*
 * A RelativeLayout that gives itself the fixed id mapInteractiveRelativeLayout in every
 * constructor, whether it is created in code or inflated. MapInteractiveFragment finds it by that
 * id to host the map's floating button.
 */
package com.ixravik.map.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixravik.map.R;

public class MapInteractiveRelativeLayout extends RelativeLayout {
    public MapInteractiveRelativeLayout(Context context) {
        super(context);
        assignViewId();
    }

    public MapInteractiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        assignViewId();
    }

    public MapInteractiveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        assignViewId();
    }

    private void assignViewId() {
        setId(R.id.mapInteractiveRelativeLayout);
    }
}
