package com.ixravik.settings.fragment.secondary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.NodeFragment;
import com.nordafen.library.util.AppUtil;
import com.nordafen.library.util.DateTimeUtil;
import com.ixravik.map.MapApplication;
import com.ixravik.map.R;

import unnamed.FragmentRegistry;

public class SysAboutFragment extends NodeFragment implements View.OnClickListener {
    /**
     * Shared by every instance; onNodeStop resets it unless it has reached 5, so the unlock holds
     * for as long as the class stays loaded.
     */
    private static int clickTimes = 0;
    private TextView titleTextName; // 标题
    private RelativeLayout mapUrl; // 首页
    private ImageButton btnClose; // 关闭
    private ImageButton btnBack; // 返回
    private TextView tv_copyright;
    private TextView currentVersion;

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_about_fragment,
                container, false);

        titleTextName = (TextView) rootView.findViewById(R.id.title_text_name);
        // 标题
        titleTextName.setText(R.string.about);

        // 关闭
        btnClose = (ImageButton) rootView.findViewById(R.id.title_btn_right);
        // The close button is hidden but still gets the same listener as back.
        btnClose.setVisibility(View.INVISIBLE);
        btnClose.setOnClickListener(this);
        // 返回
        btnBack = (ImageButton) rootView.findViewById(R.id.title_btn_left);
        btnBack.setOnClickListener(this);
        // 首页
        mapUrl = (RelativeLayout) rootView.findViewById(R.id.map_url);
        mapUrl.setOnClickListener(this);
        // 版本
        currentVersion = (TextView) rootView.findViewById(R.id.about_tv_ver);
        currentVersion.setOnClickListener(this);

        PackageManager packageManager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            String curversion = info.versionName;
            // Only the part of versionName before the first underscore is shown, so a name of the
            // form X_Y appears as vX; a name without an underscore is shown whole.
            String[] s = curversion.split("_");
            String ver = "v" + s[0];
            currentVersion.setText(ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after the short label is set, so a count already at 5 from an earlier visit
        // replaces it with the full version at once.
        showVersionCode();

        // 版权
        tv_copyright = (TextView) rootView.findViewById(R.id.tv_copyright);
        // The string resource is a format pattern that takes the current year, and the result is
        // rendered as HTML.
        String copyRightStr = String.format(MapApplication.getContext().getResources().getString(R.string.app_copyright), DateTimeUtil.getYear());
        tv_copyright.setText(Html.fromHtml(copyRightStr));

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == mapUrl) {
            gotoWeb(getActivity(), "http://www.mapvendor.example/");
        } else if (v == btnClose) {
            this.finishFragment();
        } else if (v == btnBack) {
            this.finishFragment();
        } else if (v == currentVersion) {
            // Counts up to five taps; showVersionCode changes the label only on the fifth, and
            // later taps do nothing.
            if (clickTimes < 5) {
                clickTimes++;
                showVersionCode();
            }

        }
    }

    @Override
    public void onNodeStop() {
        // Resets a partial tap count when the page stops, so the five taps must happen within one
        // visit.
        if (clickTimes != 5) {
            clickTimes = 0;
        }
        super.onNodeStop();
    }

    private void showVersionCode() {
        if (clickTimes == 5) {
            String versionName = AppUtil.getAppVersionName(MapApplication
                    .getApplication());
            String text = "V" + versionName;
            currentVersion.setText(text);
        }

    }

    // 网页打开
    public static void gotoWeb(Context context, String url) {
        // Opens url with ACTION_VIEW from the given context; any failure, such as no app handling
        // the link, is ignored, so the tap simply does nothing.
        Intent intent;
        try {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNodeDestroy() {
        super.onNodeDestroy();

        // Unregisters this page from the application registry when it is destroyed, if the
        // registry exists.
        FragmentRegistry app = MapApplication.getConfig();
        if (app != null) {
            app.unregister(this);
        }
    }
}
