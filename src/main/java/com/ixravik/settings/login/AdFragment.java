/*
 * Splash ad page with a skip countdown. The host calls setBitmapAndTime before the view is
 * created, because onCreateView reads the bitmap and URL only once. The countdown runs on the
 * Handler of a hosting LoginGuideActivity: a runnable ticks every second, and when it reaches
 * zero, or skip is pressed, gotoNext sends message 1 to that handler. With any other host activity
 * there is no countdown and gotoNext does nothing. onDestroy removes any pending tick and
 * unregisters the fragment.
 */
package com.ixravik.settings.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import unnamed.FragmentRegistry;

/**
 * @Description:广告页
 */
public class AdFragment extends Fragment implements View.OnClickListener {


    private Button bt_count;
    ImageView iv_splash;
    Bitmap bitmap_bg;

    /**
     * Seconds left on the skip button; defaults to 3, and setBitmapAndTime keeps it between 1 and
     * 10.
     */
    private int recLen = 3;//跳过倒计时秒数
    String detaiedUrl;
    private View splash_detail_layout;
    private Button detatileView;


    /**
     * API 16 is required by View.setBackground, used below.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_login_ad_splash_layout, null);

        iv_splash = (ImageView) view.findViewById(R.id.iv_splash);
        splash_detail_layout = view.findViewById(R.id.splash_detail_layout);
        detatileView = (Button) view.findViewById(R.id.bt_detail);
        // The detail button appears only if a URL was set before this point; it opens the URL with
        // ACTION_VIEW.
        if (!TextUtils.isEmpty(detaiedUrl)) {
            splash_detail_layout.setVisibility(View.VISIBLE);
            detatileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(detaiedUrl));
                    startActivity(browserIntent);
                }
            });
        }
        // Without a background image the page moves on immediately.
        if (bitmap_bg != null) {
            iv_splash.setBackground(new BitmapDrawable(bitmap_bg));
        } else {
            gotoNext();
        }

        bt_count = (Button) view.findViewById(R.id.bt_count);
        bt_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending tick is removed before advancing, so the countdown cannot call
                // gotoNext again afterwards.
                FragmentActivity activity = getActivity();
                if (activity instanceof LoginGuideActivity) {
                    Handler handler = ((LoginGuideActivity) activity).getHandler();
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
                gotoNext();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first label shows the full count, for example "跳过 3s"; the first tick comes one
        // second later.
        bt_count.setText("跳过 " + (recLen) + "s");
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginGuideActivity) {
            Handler handler = ((LoginGuideActivity) activity).getHandler();
            if (handler != null) {
                handler.postDelayed(runnable, 1000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrement, then display. With 3: after 1s it shows 2 and reposts, after 2s it shows
            // 1, and after 3s it shows 0 and calls gotoNext.
            recLen--;
            bt_count.setText("跳过 " + recLen + "s");
            if (recLen > 0) {
                FragmentActivity activity = getActivity();
                if (activity instanceof LoginGuideActivity) {
                    Handler handler = ((LoginGuideActivity) activity).getHandler();
                    if (handler != null) {
                        // Reposts itself on the activity's handler, so there is only one pending
                        // tick at a time.
                        handler.postDelayed(runnable, 1000);
                    }
                }
            } else {
                gotoNext();
            }

        }
    };


    /**
     * 设置背景图和时间
     */
    public void setBitmapAndTime(Bitmap bitmap, int recLen_time, String url) {
        bitmap_bg = bitmap;
        detaiedUrl = url;

        // Zero or negative values keep the current count (default 3). Larger values are capped: 15
        // becomes 10, and 5 stays 5.
        if (recLen_time > 0) {
            recLen = recLen_time;
            if (recLen > 10) {
                recLen = 10;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_pass) {
            gotoNext();
        }
    }

    public void gotoNext() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginGuideActivity) {
            Handler handler = ((LoginGuideActivity) activity).getHandler();
            if (handler != null) {
                // Message 1 is interpreted by the activity's handler; this fragment only sends it.
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending tick from updating bt_count or calling gotoNext after the fragment is
        // destroyed.
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginGuideActivity) {
            Handler handler = ((LoginGuideActivity) activity).getHandler();
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        }
        super.onDestroy();
        // getConfig may return null, in which case unregistering is skipped.
        FragmentRegistry registry = MapApplication.getConfig();
        if (registry != null) {
            registry.unregister(AdFragment.this);
        }
    }

}
