/*
 * Watches whether Wi-Fi and GPS are switched on and, when one is found off compared with the last
 * check, shows a dialog that says what to enable and can open the matching system settings screen.
 * checkAndShow compares the live state with the static lastWifiEnabled and lastGpsEnabled flags,
 * updates them, then builds the dialog, which reads those same flags to pick its message. The
 * dialog fills the helper's view fields and wires the set, skip and don't-show-again controls; the
 * last writes the showAccurate preference.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.util.MapSharePreference;

public class LocationSwitchHelper{
    private String setButtonText;
    private String skipButtonText;
    /**
     * Set to null by the set button, after which any call on this helper that reaches activity
     * (checkAndShow, isWifiEnabled2, isGpsEnabled) cannot work.
     */
    Activity activity;

    private View.OnClickListener skipClickListener;
    private View.OnClickListener setClickListener;

    /**
     * Static, so the last seen state is shared by every helper and survives between activities;
     * starting at true means a first check with both radios on shows nothing, and reset returns to
     * that state.
     */
    public static boolean lastWifiEnabled = true;
    public static boolean lastGpsEnabled = true;
    
    private static LocationSwitchHelper instance;

    private TextView tipText;
    private CheckBox showNextCheckBox;
    private Button setButton;
    private Button skipButton;
    private LinearLayout setLayout;
    private LocationSwitchHelper(Activity activity){
        this.activity = activity;
    }
     
    public static LocationSwitchHelper getInstance(Activity activity){
	    synchronized (LocationSwitchHelper.class) {
            if(instance == null){
		        return new LocationSwitchHelper(activity);
            } else
                return instance;
	    }
	}

    /**
     * Reads the live Wi-Fi state through the activity, so activity must still be set.
     */
    public boolean isWifiEnabled2(){
		WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}
    
	/**
	 * A SecurityException from the location service is reported as GPS off.
	 */
	public boolean isGpsEnabled(){
		try {
            LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            } else {
                return false;
            }
		} catch (SecurityException e) {
            return false;
        }
		
	}

    public void reset(){
        lastWifiEnabled = true;
        lastGpsEnabled = true;
    }
	
	/**
	 * Worked case: with flags true/true and GPS now off the states differ, neither radio was newly
	 * turned on, so both flags take the live values and the dialog opens. If Wi-Fi went from off
	 * to on, the method only records the state and returns, even when GPS went off at the same
	 * moment.
	 */
	public synchronized void checkAndShow(){
        WifiManager wm = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        boolean wifinow = wm.isWifiEnabled();
        boolean gpsnow = false;
        LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        // Any exception from the provider query leaves gpsnow false, which counts as GPS off.
        try {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsnow = true;
            } else {
                gpsnow = false;
            }
        }catch(Exception e) {
            
        }
        
        // When nothing changed since the last check no dialog is shown, so a radio that stays off
        // is reported once until the flags change or reset is called.
        if(wifinow != lastWifiEnabled || gpsnow != lastGpsEnabled){
            if(wifinow && !lastWifiEnabled){
                lastWifiEnabled = true;
                lastGpsEnabled = gpsnow;
                return;
            } else if(gpsnow && !lastGpsEnabled){
                lastGpsEnabled = true;
                lastWifiEnabled = wifinow;
                return;
            }
            // The flags must be stored before the dialog is built, because show() chooses its
            // message from them.
            lastGpsEnabled = gpsnow;
            lastWifiEnabled = wifinow;
            LocationSwitchDialog dialog = new LocationSwitchDialog(activity);
		    dialog.show();
		}
	}

    /**
     * Inner class: it writes the outer helper's tipText, checkbox, button and layout fields, so
     * those refer to the most recently built dialog.
     */
    class LocationSwitchDialog extends Dialog{
		 TextView checkBoxTip;
		public LocationSwitchDialog(Context context) {
			super(context, R.style.custom_dlg);
			setContentView(R.layout.map_location_dialog);
			tipText = (TextView)findViewById(R.id.showText);
			checkBoxTip = (TextView)findViewById(R.id.check_box_tip);
			showNextCheckBox = (CheckBox)findViewById(R.id.showNext);
			setButton = (Button)findViewById(R.id.set);
			skipButton = (Button)findViewById(R.id.skip);
            setLayout = (LinearLayout)findViewById(R.id.setLayout);
		}
		
		@Override
		public void show(){
            if(setButtonText != null) {
                setButton.setText(setButtonText);
			}
		    setButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if(setClickListener != null) {
                        // The caller's listener runs before any settings screen is launched.
                        setClickListener.onClick(v);
                    }      
					// Uses the live state at tap time rather than the stored flags; with both off
					// only the location settings screen is opened, as one intent is launched per
					// tap.
					boolean wifiEnabled = isWifiEnabled2();
					boolean gpsEnabled = isGpsEnabled();
			        try {
			        	if(!wifiEnabled && gpsEnabled) {
                            // Request code 12368 lets the activity tell this result apart in
                            // onActivityResult.
                            activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 12368);
			        	} else if(wifiEnabled && !gpsEnabled) {
                            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12368);
			        	} else if(!wifiEnabled && !gpsEnabled) {
                            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12368);
			        	}
			        } catch(ActivityNotFoundException e) {
                        // A device without the matching settings screen gets a toast; other errors
                        // go to ErrorLogger, and in both cases the dialog still closes below.
                        ToastHelper.showToast("打开设置失败");
			        } catch (Exception e) {
			            ErrorLogger.logException(e);
			        }
                    dismiss();
                    // From here on this helper has no activity, so it cannot check state or launch
                    // settings again.
                    activity = null;
				}
			});

            if(skipButtonText != null) {
                skipButton.setText(skipButtonText);
            }
			
			skipButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // Skip closes the dialog first, then notifies the caller's listener.
                    dismiss();	
                    if(skipClickListener != null) {
                        skipClickListener.onClick(v);
                    }
				}
			});
            
            showNextCheckBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Each tap writes the current checked state, so unchecking again clears the
                    // stored choice.
                    setShowAccurate(showNextCheckBox.isChecked());
                }
            });

            // Uses the flags stored by checkAndShow; when both are on no branch matches and the
            // layout's default text stays.
            if(!lastWifiEnabled && lastGpsEnabled){
                tipText.setText(R.string.location_open_wifi);
            } else if(lastWifiEnabled && !lastGpsEnabled){
                tipText.setText(R.string.location_open_gps);
            } else if(!lastWifiEnabled && !lastGpsEnabled){
                tipText.setText(R.string.location_open_all);
            } 
                
			// Texts and listeners are all set before the base show() displays the dialog.
			super.show();
		}
	}

    /**
     * Stores the choice under showAccurate in the SharedPreferences store, creating a new
     * MapSharePreference on each call.
     */
    private void setShowAccurate(boolean showAccurate) {
        MapSharePreference sharePreference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        sharePreference.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.showAccurate, showAccurate);
    }
	
}
