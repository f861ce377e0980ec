package com.ixravik.route.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RouteResultListview extends ListView {

    private boolean touchEnabled = true;

    public interface OnResultListviewListener {

    }

    private OnResultListviewListener listener;

    public void setOnResultListviewListener(OnResultListviewListener listener) {
        this.listener = listener;
    }

    public RouteResultListview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private final int scrollThreshold = 30;
    private float startPosition = -1;


    /**
     * Only delegates, so clicks behave exactly as in ListView.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
