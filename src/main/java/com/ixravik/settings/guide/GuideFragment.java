/*
 * Page that hosts a GuiWebView showing the guide HTML. When the view is created it configures the
 * web view with caching off and zoom on, then starts loading. The back image closes the fragment.
 * On destroy the fragment removes itself from the registry returned by MapApplication.getConfig.
 */
package com.ixravik.settings.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordafen.library.container.NodeFragment;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import unnamed.FragmentRegistry;

/**
 * @Description: 使用WebView 加载html显示牵引流程
 * @Name : GuideFragment
 */
public class GuideFragment extends NodeFragment implements View.OnClickListener {

    private GuiWebView guideWebview;
    private ImageView imgBack;

    @Nullable
    @Override
    public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_guid_track_show, null);

        initView(view);

        return view;
    }

    private void initView(View view) {
        guideWebview = (GuiWebView) view.findViewById(R.id.guide_webview);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        // Setup must come before loadGuide so the clients and the JS bridge are in place for the
        // first page load.
        guideWebview.setupWebView(false, true, getActivity());
        guideWebview.loadGuide();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finishFragment();
        }
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();
        // getConfig may return null, in which case unregistering is skipped.
        FragmentRegistry registry = MapApplication.getConfig();
        if (registry != null) {
            registry.unregister(GuideFragment.this);
        }
    }
}
