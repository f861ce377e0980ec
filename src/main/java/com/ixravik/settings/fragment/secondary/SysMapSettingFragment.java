/*
 * Map settings page with three on/off rows: zoom buttons, map rotation lock, and keep screen on.
 * When the view is built, each checkbox is filled from MapSharePreference. Clicks on the screen-on
 * row and the close button go through onClick. The zoom and rotation-lock rows are handled by the
 * @Action methods bound to the same view ids. Nothing is written to preferences while toggling;
 * onNodePause saves all three checkbox states and also passes the rotation lock to the map holder.
 */
package com.ixravik.settings.fragment.secondary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.container.action.Action;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.util.MapSharePreference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocationProvider;

/**
 * @Description:地图设置
 */
@Action.PageInject(name = "地图设置", value = R.layout.setting_map_fragment)
public class SysMapSettingFragment extends MapNodeFragment implements View.OnClickListener {


    /**
     * Clickable row containers; the matching checkboxes below only show state and are toggled from
     * code.
     */
    private RelativeLayout showZoom;
    private RelativeLayout lockRotation;
    private RelativeLayout screen;

    private CheckBox checkBoxShowZoom;
    private CheckBox checkBoxLockRotation;
    private CheckBox checkBoxScreen;

    private ImageButton closeBtn;

    @Override
    public View onNodeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_map_fragment, null);
        initView(view);
        ((TextView) view.findViewById(R.id.title_text_name)).setText(R.string.map_setting);
        //获取sharePreferences
        MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        // Zoom buttons are passed true as the default; lock rotation and screen-on false, as the map screen reads them.
        checkBoxShowZoom.setChecked(mapSharePreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.ShowzoomBtn,true));
        //地图是否锁定方向
        checkBoxLockRotation.setChecked(mapSharePreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.LockMapAngle, false));
        checkBoxScreen.setChecked(mapSharePreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.screenon,false));

        // All three rows and the close button share this listener, but onClick only acts on the
        // close button and the screen-on row.
        showZoom.setOnClickListener(this);
        lockRotation.setOnClickListener(this);
        screen.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        return view;

    }

    private void initView(View view) {

        showZoom = (RelativeLayout) view.findViewById(R.id.zoom);
        lockRotation = (RelativeLayout) view.findViewById(R.id.lock_rotation);
        screen = (RelativeLayout) view.findViewById(R.id.screen_on);

        checkBoxShowZoom = (CheckBox) view.findViewById(R.id.check_zoom);
        checkBoxLockRotation = (CheckBox) view.findViewById(R.id.check_lock_rotation);
        checkBoxScreen = (CheckBox) view.findViewById(R.id.check_screen_on);

        closeBtn = (ImageButton) view.findViewById(R.id.title_btn_left);

    }

    /**
     * 缩放
     */
    @Action(name = "缩放", value = R.id.zoom)
    private JSONObject showZoomClick(View view) {
        // Toggling before building the JSON makes the result carry the new state; for example an
        // unchecked box becomes checked and returns {"type":true}. The value is stored only later,
        // in onNodePause.
        checkBoxShowZoom.toggle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", checkBoxShowZoom.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 锁定旋转
     */
    @Action(name = "锁定旋转", value = R.id.lock_rotation)
    private JSONObject lockRotationClick(View view) {
        // Same pattern as the zoom row: toggle first, then report the new checked state under
        // "type".
        checkBoxLockRotation.toggle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", checkBoxLockRotation.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onClick(View view) {

        // Matched by object identity against the views found in initView, not by id.
        if (view == closeBtn) {
            LocationProvider.goBack();
        } else if (view == screen) {
            //屏幕常亮事件
            checkBoxScreen.toggle();
            // The flag is set on the hosting activity's window, so it takes effect immediately and
            // lasts beyond this page until it is cleared. The preference is saved separately, in
            // onNodePause.
            if (checkBoxScreen.isChecked()) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onNodePause() {
        // Every pause writes all three current checkbox states together, so toggles made on this
        // page are saved in one place.
        MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        mapSharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.ShowzoomBtn,checkBoxShowZoom.isChecked());
        mapSharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.LockMapAngle, checkBoxLockRotation.isChecked());
        mapSharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.screenon,checkBoxScreen.isChecked());

        boolean isFingleScale = checkBoxLockRotation.isChecked();//是否锁定旋转
        // Besides storing the value, this applies the rotation lock to the map directly.
        getMapHolder().setLockMapAngle(isFingleScale);
        super.onNodePause();
    }
}
