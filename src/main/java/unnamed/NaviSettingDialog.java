/*
 * Shows the navigation settings panel, pinned to the lower right, and keeps its widgets in step
 * with stored preferences. Each setup path inflates or reuses the layout, looks up the widgets,
 * restores their state from MapSharePreference and RouteHelper, and only then attaches listeners.
 * User actions write the new value back at once and report a numeric index through the inherited
 * callback: 1–2 for the view group, 3–5 for the mode group, 6 for the voice row and 7 for the
 * cross row. The route-mode checkboxes act as a single choice and are saved as one string.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;

public class NaviSettingDialog extends BaseDialog implements View.OnClickListener
{
    
    /**
     * Index last sent to the callback; the radio listener sends it unchanged when a checked id
     * matches no case.
     */
    private int selectedIndex = 0;
    
    /**
     * Hold the last Perspective and NaviModeSet values written by the radio listener;
     * restoreSettings does not update them.
     */
    private boolean perspectiveEnabled = true;
    private int naviMode = 16;
    
    private RadioGroup naviViewGroup;
    private RadioGroup dayModeGroup;
    
    private RelativeLayout voicePlayLayout;
    private RelativeLayout crossSettingLayout;
    
    private CheckBox   freeCheck;
    private CheckBox   distanceCheck;
    private CheckBox   notHighSpeedCheck;
    private CheckBox   highSpeedCheck;
    
    private CheckBox   crossCheck;
    private CheckBox   avoidCongestionCheck;
    
    private View       confirmButton;
    
    /**
     * Kept for building ConfirmDialog in showCrossConfirmDialog.
     */
    private Context    context;
    
    public NaviSettingDialog(Context context)
    {
        super(context);
        this.context = context;
    }
    
    @Override
    protected void initView()
    {
        // bindViews must come first because restoreSettings and bindListeners dereference the
        // fields it fills. Restoring before attaching listeners keeps the RadioGroup check calls
        // in restoreSettings from firing checkedChangeListener, which would rewrite preferences
        // and notify the callback.
        setContentView(R.layout.navi_ishow_set_layout);
        bindViews();
        setCanceledOnTouchOutside(false);
        adjustWindowSize();
        restoreSettings();
        bindListeners();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        // The widgets are reused here and still carry listeners from the earlier bindListeners, so
        // a check in restoreSettings that changes a group's selection can run
        // checkedChangeListener and notify the callback.
        restoreSettings();
        bindListeners();
    }
    
    @Override
    public void reload()
    {
        // setContentView inflates new widgets, so every reference is fetched again, and the new
        // widgets get listeners only after their state is restored.
        setContentView(R.layout.navi_ishow_set_layout);
        initData();
        bindViews();
        setCanceledOnTouchOutside(false);
        adjustWindowSize();
        restoreSettings();
        bindListeners();
    }
    
    /**
     * bind views
     */
    private void bindViews()
    {
        // bindListeners tolerates a null for the two rows, the button and the route checkboxes.
        // The two RadioGroups and every checkbox read in restoreSettings must exist in the layout.
        voicePlayLayout = (RelativeLayout) findViewById(R.id.voice_play);
        crossSettingLayout = (RelativeLayout) findViewById(R.id.cross_setting);
        
        distanceCheck = (CheckBox) findViewById(R.id.checkbox_routemode_distance);
        freeCheck = (CheckBox) findViewById(R.id.checkbox_routemode_free);
        notHighSpeedCheck = (CheckBox) findViewById(R.id.checkbox_routemode_not_high_speed);
        highSpeedCheck = (CheckBox) findViewById(R.id.checkbox_routemode_high_speed);
        
        avoidCongestionCheck = (CheckBox) findViewById(R.id.check_avoid_congestion_new);
        crossCheck = (CheckBox) findViewById(R.id.check_cross);
        
        naviViewGroup = (RadioGroup) findViewById(R.id.navi_view_group);
        dayModeGroup = (RadioGroup) findViewById(R.id.day_mode_group);
        
        confirmButton = findViewById(R.id.btn_confirm);
    }
    
    private void bindListeners()
    {
        naviViewGroup.setOnCheckedChangeListener(checkedChangeListener);
        dayModeGroup.setOnCheckedChangeListener(checkedChangeListener);
        if(voicePlayLayout != null)
        {
            voicePlayLayout.setOnClickListener(this);
        }
        if(crossSettingLayout != null)
        {
            crossSettingLayout.setOnClickListener(this);
        }
        
        if(confirmButton != null)
        {
            confirmButton.setOnClickListener(this);
        }
        
        if(distanceCheck != null)
        {
            distanceCheck.setOnClickListener(this);
        }
        if(freeCheck != null)
        {
            freeCheck.setOnClickListener(this);
        }
        if(notHighSpeedCheck != null)
        {
            notHighSpeedCheck.setOnClickListener(this);
        }
        if(highSpeedCheck != null)
        {
            highSpeedCheck.setOnClickListener(this);
        }
    }
    
    private void restoreSettings()
    {
        // The stored method string is tested by substring; for example "|7|" checks only the
        // distance box. An empty or null string leaves all four boxes as they were.
        String carMethod = RouteHelper.loadCarMethod();
        if(!TextUtils.isEmpty(carMethod))
        {
            distanceCheck.setChecked(carMethod.contains("7"));
            freeCheck.setChecked(carMethod.contains("0"));
            notHighSpeedCheck.setChecked(carMethod.contains("5"));
            highSpeedCheck.setChecked(carMethod.contains("11"));
        }
        
        // Each preference read passes its own default: SoundMode true, Perspective true,
        // NaviModeSet 16 and CrossStatus false.
        MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        
        //语音播报
        avoidCongestionCheck.setChecked(mapSharePreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.SoundMode, true));
        
        naviViewGroup.check(mapSharePreference.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.Perspective, true) ? R.id.navi_view_b1 : R.id.navi_view_b2);
        
        int naviModeSet = mapSharePreference.getIntValue(MapSharePreference.SharePreferenceKeyEnum.NaviModeSet, 16);
        // 17 selects day_mode_b2 and 18 selects day_mode_b3; 16 and any other stored number fall
        // back to day_mode_b1.
        if(naviModeSet == 17)
        {
            dayModeGroup.check(R.id.day_mode_b2);
        }
        else if(naviModeSet == 18)
        {
            dayModeGroup.check(R.id.day_mode_b3);
        }
        else
        {
            dayModeGroup.check(R.id.day_mode_b1);
        }
        
        MapSharePreference mapSharePreferenceAutoCross = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        crossCheck.setChecked(mapSharePreferenceAutoCross.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.CrossStatus, false));
        
    }
    
    /**
     * adjust window size
     */
    private void adjustWindowSize()
    {
        Window window = getWindow();
        if(window == null)
        {
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // The panel is anchored to the bottom-right corner and gives up space on one side: in
        // landscape it loses a left strip of qualelin_land_left_width, and in portrait a top band
        // of v5_navi_set_height.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        
        // getDimension returns pixels as a float and the cast truncates, so with screenWidth 1920
        // and a 600.7-pixel dimension the landscape width is 1920 - 600 = 1320. screenWidth and
        // screenHeight are inherited from the base class.
        int height = (int) getContext().getResources().getDimension(R.dimen.v5_navi_set_height);
        int width = (int) getContext().getResources().getDimension(R.dimen.qualelin_land_left_width);
        
        if(isLandscape())
        {
            params.width = screenWidth - width;
            params.height = screenHeight;
        }
        else
        {
            params.width = screenWidth;
            params.height = screenHeight - height;
        }
        
        window.setAttributes(params);
    }
    
    /**
     * Reads the current resource configuration, so the result reflects the orientation at call
     * time.
     */
    public boolean isLandscape()
    {
        Resources resources = getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /**
     * Shared by both RadioGroups. Each known checked id persists its value, updates the matching
     * field and sets selectedIndex, and then the callback always receives that index with true,
     * even for an unknown id.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
            
            switch(checkedId)
            {
                case R.id.day_mode_b1:
                {
                    naviMode = 16;
                    mapSharePreference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.NaviModeSet, naviMode);
                    selectedIndex = 3;
                }
                    break;
                
                case R.id.day_mode_b2:
                {
                    naviMode = 17;
                    mapSharePreference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.NaviModeSet, naviMode);
                    selectedIndex = 4;
                }
                    break;
                
                case R.id.day_mode_b3:
                {
                    naviMode = 18;
                    mapSharePreference.putIntValue(MapSharePreference.SharePreferenceKeyEnum.NaviModeSet, naviMode);
                    selectedIndex = 5;
                }
                    break;
                
                case R.id.navi_view_b1:
                {
                    perspectiveEnabled = true;
                    mapSharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.Perspective, perspectiveEnabled);
                    selectedIndex = 1;
                }
                    break;
                
                case R.id.navi_view_b2:
                {
                    perspectiveEnabled = false;
                    mapSharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.Perspective, perspectiveEnabled);
                    selectedIndex = 2;
                }
                    break;
                default:
            }
            if(callback != null)
            {
                callback.onClickByIndex(selectedIndex, true);
            }
            
        }
    };
    
    @Override
    public void onClick(View v)
    {
        // The four route-mode cases make the boxes behave as one choice: the clicked CheckBox has
        // already toggled itself, and the other three are cleared. Clicking the box that is
        // already checked therefore unchecks it and saves an empty string. Route-mode clicks
        // persist through saveRouteModes but never reach the callback.
        switch(v.getId())
        {
            case R.id.checkbox_routemode_distance:
                if(highSpeedCheck.isChecked())
                    highSpeedCheck.toggle();
                if(notHighSpeedCheck.isChecked())
                    notHighSpeedCheck.toggle();
                if(freeCheck.isChecked())
                    freeCheck.toggle();
                saveRouteModes();
                break;
            
            case R.id.checkbox_routemode_free:
                if(highSpeedCheck.isChecked())
                    highSpeedCheck.toggle();
                if(notHighSpeedCheck.isChecked())
                    notHighSpeedCheck.toggle();
                if(distanceCheck.isChecked())
                    distanceCheck.toggle();
                saveRouteModes();
                break;
            
            case R.id.checkbox_routemode_high_speed:
                if(notHighSpeedCheck.isChecked())
                    notHighSpeedCheck.toggle();
                if(freeCheck.isChecked())
                    freeCheck.toggle();
                if(distanceCheck.isChecked())
                    distanceCheck.toggle();
                saveRouteModes();
                break;
            
            case R.id.checkbox_routemode_not_high_speed:
                if(highSpeedCheck.isChecked())
                    highSpeedCheck.toggle();
                if(distanceCheck.isChecked())
                    distanceCheck.toggle();
                if(freeCheck.isChecked())
                    freeCheck.toggle();
                saveRouteModes();
                break;
            
            case R.id.voice_play:
            {
                // The checkbox itself has no listener; tapping the row toggles it and stores its
                // new state under SoundMode.
                avoidCongestionCheck.toggle();
                MapSharePreference mapSharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
                mapSharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.SoundMode, avoidCongestionCheck.isChecked());
                selectedIndex = 6;
                notifyIndexChanged(avoidCongestionCheck.isChecked());
            }
                break;
            
            case R.id.cross_setting:
            {
                // Turning the cross option on waits for ConfirmDialog's OK, while turning it off
                // applies and reports at once.
                if(!crossCheck.isChecked())
                {
                    showCrossConfirmDialog();
                }
                else
                {
                    crossCheck.toggle();
                    saveCrossStatus();
                    selectedIndex = 7;
                    notifyIndexChanged(crossCheck.isChecked());
                }
            }
                break;
            
            case R.id.btn_confirm:
                // The dialog does not dismiss itself here; closing is left to the callback's
                // dilogClose.
                if(callback != null)
                {
                    callback.dilogClose();
                }
                break;
        }
    }
    
    /**
     * Sends the current selectedIndex, so callers set it first; nothing happens without a
     * callback.
     */
    private void notifyIndexChanged(boolean selected)
    {
        if(callback != null)
        {
            this.callback.onClickByIndex(selectedIndex, selected);
        }
    }
    
    /**
     * save route modes
     */
    private void saveRouteModes()
    {
        // Each checked box adds its code wrapped in bars, in the fixed order distance, free,
        // not-high-speed, high-speed. Distance alone gives "|7|" and no box gives "". An empty
        // result is still saved, and restoreSettings then leaves the boxes unchanged.
        StringBuffer routeModes = new StringBuffer();
        if(distanceCheck.isChecked())
        {
            routeModes.append("|");
            routeModes.append("7");
            routeModes.append("|");
        }
        if(freeCheck.isChecked())
        {
            routeModes.append("|");
            routeModes.append("0");
            routeModes.append("|");
        }
        if(notHighSpeedCheck.isChecked())
        {
            routeModes.append("|");
            routeModes.append("5");
            routeModes.append("|");
        }
        if(highSpeedCheck.isChecked())
        {
            routeModes.append("|");
            routeModes.append("11");
            routeModes.append("|");
        }
        RouteHelper.saveCarMethod(routeModes.toString());
    }
    
    
    public void showCrossConfirmDialog()
    {
        // The cancel listener is empty because ConfirmDialog dismisses itself after either button.
        // Only OK toggles crossCheck, saves it as CrossStatus and reports index 7.
        final ConfirmDialog alertDialog = new ConfirmDialog(context);
        alertDialog.setCancelButton("取消", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        })
        .setOkButton("确定", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(crossCheck != null)
                {
                    crossCheck.toggle();
                }
                saveCrossStatus();
                selectedIndex = 7;
                notifyIndexChanged(crossCheck.isChecked());
                
            }
        }).show();
    }
    
    private void saveCrossStatus()
    {
        // Writes the checkbox's current state, so it must run after the toggle; a null crossCheck
        // writes nothing.
        if(crossCheck != null)
        {
            MapSharePreference mapSharePreferenceAutoCross = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
            if(crossCheck.isChecked())
            {
                mapSharePreferenceAutoCross.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.CrossStatus, true);
                
            }
            else
            {
                mapSharePreferenceAutoCross.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.CrossStatus, false);
            }
        }
        
    }
    
    /**
     * Two-button confirmation built with chained setters. Texts and listeners are only stored
     * until show applies them, so changes made after show take effect on the next show.
     */
    class ConfirmDialog extends Dialog
    {
        String           okText;
        String           cancelText;
        Button           okButton;
        Button           cancelButton;
        View.OnClickListener     okListener;
        View.OnClickListener     cancelListener;
        
        public ConfirmDialog(Context context)
        {
            // The layout must provide btn_ok and btn_cancel, because show uses both buttons
            // without null checks.
            super(context, R.style.custom_dlg);
            setContentView(R.layout.navi_alert_open_cross_dialog);
            okButton = (Button) findViewById(R.id.btn_ok);
            cancelButton = (Button) findViewById(R.id.btn_cancel);
        }
        
        public ConfirmDialog setOkButton(String text, View.OnClickListener listener)
        {
            okText = text;
            okListener = listener;
            return this;
        }
        
        public ConfirmDialog setCancelButton(String text, View.OnClickListener listener)
        {
            cancelText = text;
            cancelListener = listener;
            return this;
        }
        
        @Override
        public void show()
        {
            // An empty or null text keeps the label from the layout.
            if(okText != null && okText.length() > 0)
            {
                okButton.setText(okText);
            }
            if(cancelText != null && cancelText.length() > 0)
            {
                cancelButton.setText(cancelText);
            }
            
            // Each button runs the caller's listener first and then dismisses, so a listener
            // cannot keep the dialog open.
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(okListener != null)
                    {
                        okListener.onClick(v);
                    }
                    dismiss();
                    
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(cancelListener != null)
                    {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                    
                }
            });
            
            super.show();
        }
    }
}
