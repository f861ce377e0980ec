/*
 * Inflates a road-enlargement layout into this layout, finds its image view, and shows the bitmap
 * taken from the cross object passed to setBitMapIntoView.
 */
package com.qualelin.api.navi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixravik.map.R;
import com.qualelin.api.navi.model.QualelinNaviCross;
import com.qualelin.tbt.device.ErrorLogger;
import com.qualelin.tbt.device.ResourceProvider;

public class NaviRoadEnlargeView extends RelativeLayout {
    private View contentView;

    private ImageView imageView;

    private Bitmap bitmap = null;

    public NaviRoadEnlargeView(Context context) {
        super(context);
        initView();
    }

    public NaviRoadEnlargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NaviRoadEnlargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The context is cast to Activity, so this view must be built with an Activity context or
     * construction throws ClassCastException.
     */
    private void initView() {

        this.contentView = ResourceProvider.inflate((Activity) getContext(),
                R.layout.navi_road_enlarge, null);
        addView(contentView);
        bindImageView();
    }

    private void bindImageView() {

        // If the lookup fails, the error is logged and imageView stays null.
        try {
            imageView = (ImageView) contentView.findViewById(R.id.navi_road_enlarge_image);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    public void setBitMapIntoView(QualelinNaviCross bmp) {

        bitmap = bmp.getBitmap();
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only drops this view's own reference; the bitmap is not recycled, and the ImageView still
     * holds it.
     */
    public void recycleResource() {
        if (bitmap != null) {
            bitmap = null;
        }
    }

}
