/*
 * Builds the layer drawn over the panorama surface: a full-size markers container, a white
 * full-size loading layer with a centered 100 by 100 spinner, and a hidden full-size no-image
 * picture read from assets. The children are added in that order, so the no-image view lies over
 * the loading layer, which lies over the markers. findViewByName lets the owner reach children by
 * string key. loadBitmap reads the asset images for the background and the two button state
 * drawables, and setMProgressBar swaps the spinner for a caller's bar.
 */
package com.qualelin.streetview.truevision;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;

/**
 * 实景图片上层布局，及其控件管理
 */
public class StreetviewTruevision extends RelativeLayout {
    //动态调整信息面板
    private RelativeLayout dmiLayout;
    /**
     * 返回全景按钮
     */
    private Button backwardButton;
    /**
     * 当前PoiName TextView
     */
    private TextView roadTextView;
    /**
     * 切换按钮
     */
    private ToggleButton toggleButton;
    /**
     * 下一个全景按钮
     */
    private Button forwardButton;
    /**
     * 背景交叉类似跳转图，更改图标的页面布局
     */
    private ImageView crossTypeImageView;

    /**
     * marker 所在的绘制容器FrameLayout
     */
    private FrameLayout markersLayout;

    /**
     * noImageBitmap
     */
    private Bitmap noImageBitmap;
    /**
     * Full-size and GONE once created; the bitmap behind it is freed by recycleBitmap.
     */
    private ImageView noImageView;

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 加载进度条的父容器
     */
    private RelativeLayout progressBarLayout;

    /**
     * 加载进度条
     */
    private ProgressBar progressBar;

    /**
     * Every constructor ends in initViews, so the children exist as soon as construction returns.
     */
    public StreetviewTruevision(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public StreetviewTruevision(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public StreetviewTruevision(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * 初始化加载进度条
     */
    private void initProgressBarLayout() {
        // The white background covers whatever lies beneath while loading.
        progressBarLayout = new RelativeLayout(context);
        progressBarLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(progressBarLayout, progressBarLayoutParams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        // Fixed 100 by 100 pixels and centered; setMProgressBar gives a replacement the same size
        // and rule.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBarLayout.addView(progressBar, progressBarParams);
    }

    /**
     * 加载图片
     *
     * @param fileName 文件名字
     * @return 图片
     */
    public Bitmap loadBitmap(String fileName) {
        // Returns null when the asset cannot be opened, and otherwise whatever decodeStream
        // produced.
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 实例化控件
     */
    public void initViews() {
        // The call order sets the stacking, because later children draw over earlier ones.
        initMarkersLayout();
        initProgressBarLayout();
        initNoImageView();
    }

    public View findViewByName(String viewName) {
        // Null, empty or unknown keys return null; the key mProgressBar returns the loading
        // container, not the bar inside it.
        if (viewName != null && !viewName.equals("")) {
            if (viewName.equals("dmi")) {
                return dmiLayout;
            } else if (viewName.equals("forward")) {
                return forwardButton;
            } else if (viewName.equals("backward")) {
                return backwardButton;
            } else if (viewName.equals("tv_road")) {
                return roadTextView;
            } else if (viewName.equals("toggle")) {
                return toggleButton;
            } else if (viewName.equals("iv_cross_type")) {
                return crossTypeImageView;
            } else if (viewName.equals("rl_markers")) {
                return markersLayout;
            } else if (viewName.equals("drawNoImg")) {
                return noImageView;
            } else if (viewName.equals("mProgressBar")) {
                return progressBarLayout;
            }
        }
        return null;
    }

    /**
     * 背景图
     */
    public void initNoImageView() {
        noImageView = new ImageView(context);
        // If the asset fails to load, the BitmapDrawable below wraps null.
        noImageBitmap = loadBitmap("qualelin_streetview_no_image_show.png");
        Drawable drawable = new BitmapDrawable(noImageBitmap);
        // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            noImageView.setBackground(drawable);
        } else {
            noImageView.setBackgroundDrawable(drawable);
        }
        FrameLayout.LayoutParams noImageViewParams
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(noImageView, noImageViewParams);
        noImageView.setVisibility(View.GONE);
    }

    /**
     * marker 所在的绘制容器FrameLayout
     */
    public void initMarkersLayout() {
        markersLayout = new FrameLayout(context);

        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(markersLayout, vp);
    }

    /**
     * 回收背景图
     */
    public void recycleBitmap() {
        // The isRecycled check makes repeated calls harmless.
        if (null != noImageBitmap && !noImageBitmap.isRecycled()) {
            noImageBitmap.recycle();
        }
    }

    /**
     * StateListDrawable picks the first entry whose states match, in the order added. A disabled
     * button gets the disable image, and an enabled, focused, unpressed button matches the focused
     * entry before the normal one, so it shows the focus image. Each call decodes all five bitmaps
     * again from assets, and any exception yields null.
     */
    public StateListDrawable getBackDefault() {

        try {
            StateListDrawable d = new StateListDrawable();

            d.addState(new int[]{-android.R.attr.state_enabled},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_backward_disable.png")));
            d.addState(new int[]{android.R.attr.state_pressed},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_backward_focus.png")));
            d.addState(new int[]{android.R.attr.state_focused},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_backward_focus.png")));
            d.addState(new int[]{android.R.attr.state_selected},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_backward_focus.png")));
            d.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_backward_normal.png")));

            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same state order and fallback as getBackDefault, using the forward images.
     */
    public StateListDrawable getCrossforward() {
        try {
            StateListDrawable d = new StateListDrawable();

            d.addState(new int[]{-android.R.attr.state_enabled},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_forward_disable.png")));
            d.addState(new int[]{android.R.attr.state_pressed},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_forward_focus.png")));
            d.addState(new int[]{android.R.attr.state_focused},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_forward_focus.png")));
            d.addState(new int[]{android.R.attr.state_selected},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_forward_focus.png")));
            d.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed},
                    new BitmapDrawable(loadBitmap("qualelin_streetview_default_forward_normal.png")));

            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public void setMProgressBar(ProgressBar mProgressBar) {
        // A view can have only one parent, so a bar already attached elsewhere is refused and only
        // logged; an accepted bar replaces every child of the loading container and becomes
        // progressBar.
        if (mProgressBar.getParent() == null) {
            progressBarLayout.removeAllViews();
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBarLayout.addView(mProgressBar, progressBarParams);
            this.progressBar = mProgressBar;
        } else {
            Log.e("StreetviewTruevision", "无法替换ProgressBar，有父容器");
        }
    }
}
