/*
 * Shows a popup dialog for choosing among three map display modes, numbered 1 (flat standard), 2
 * (tilted 3D) and 3 (satellite), and applies the choice to the map. show() builds or reuses the
 * dialog, installs the layout, pins it top-right, binds the views and then highlights the mode
 * found by restoreMapMode. Each mode click updates the icons, writes the is3DMode and satellite
 * flags to shared preferences, and changes either the camera tilt or the map type. The same mode
 * numbers drive updateModeIcons and applyMapMode, so they must stay in step.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.ixravik.map.R;
import com.ixravik.map.core.IMMap;
import com.ixravik.map.util.MapSharePreference;
import com.qualelin.api.maps.CameraUpdateFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MapModePopup implements View.OnClickListener {
    private AlertDialog dialog;
    /**
     * Both stay -1 until setPosition is called; only popupY is read, as the window's vertical
     * offset from the top.
     */
    private int popupX = -1, popupY = -1;
    private IMMap mapView;
    private View popupView;
    private View closeButton;
    private ImageView mapModeCheck;
    private ImageView mode3dCheck;
    private ImageView satelliteModeCheck;
    private int currentMode = -1;

    public MapModePopup(IMMap mapView) {
        this.mapView = mapView;
    }


    public void setPosition(int x, int y) {
        popupX = x;
        popupY = y;
    }

    public void show(Context context, int mapMode) {
        if (dialog == null) {
            dialog = new PopupDialog(context);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The layout is set after show() because AlertDialog builds its own content on first show,
        // which would otherwise replace it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.map_mapmode_popup);
        popupView = window.findViewById(R.id.mapmode_popup);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        WindowManager.LayoutParams lp = window.getAttributes();
        // With TOP gravity, lp.y is measured down from the top edge, so popupY becomes the gap
        // above the popup.
        lp.gravity =  Gravity.RIGHT | Gravity.TOP ;
        lp.y = popupY;
        dialog.onWindowAttributesChanged(lp);
        currentMode = mapMode;
        // bindViews must run before restoreMapMode, because updateModeIcons dereferences the
        // ImageView fields it assigns.
        bindViews(window);
        restoreMapMode(window);

    }

    /**
     * 装配布局
     *
     * @param window
     */
    private void bindViews(Window window) {
        mapModeCheck = (ImageView) window.findViewById(R.id.check_mapmode);
        satelliteModeCheck = (ImageView) window.findViewById(R.id.check_satellitemode);
        View linearLayoutRoot = window.findViewById(R.id.linearLayoutMapModePoputRoot);
        linearLayoutRoot.setOnClickListener(this);
        mapModeCheck.setOnClickListener(this);
        satelliteModeCheck.setOnClickListener(this);
        closeButton = window.findViewById(R.id.btnClosePopup);
        closeButton.setOnClickListener(this);
        mode3dCheck = (ImageView) window.findViewById(R.id.check_3dMode);
        mode3dCheck.setOnClickListener(this);
    }

    public void dismiss() {
        // Clearing the field makes the next show() build a fresh PopupDialog rather than reuse a
        // dismissed one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    class PopupDialog extends AlertDialog {
        protected PopupDialog(Context context) {
            super(context);
        }

        /**
         * Returns true without calling super, so the event is reported as populated but carries
         * none of the dialog's text.
         */
        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return true;
        }
    }

    /**
     * The saved satellite flag wins over tilt: satellite true gives mode 3 whatever the tilt;
     * otherwise tilt 45 gives mode 2 and tilt 0 gives mode 1. With no mapView the icons keep their
     * layout defaults.
     */
    public void restoreMapMode(Window window) {
        MapSharePreference sp = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        boolean satellite = sp.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.satellite,false);
        if (mapView != null) {
            if (satellite) {
                updateModeIcons(3);
            } else {
                float tilt = mapView.getMapController().getCameraPosition().tilt;
                if(tilt != 0) {
                    updateModeIcons(2);
                }else{
                    updateModeIcons(1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including the close buttons, is ignored when no map is attached.
        if(mapView == null)
            return;
        int i = v.getId();
        if (i == R.id.check_mapmode) {
            updateModeIcons(1);
            // Clears the stored 3D flag; applyMapMode(1) then clears the satellite flag and
            // flattens the camera to tilt 0.
            save3DMode(false);

            if(mapView != null) {
                applyMapMode(1);
                mapView.getGpsController().set2DMode();
            }

            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {
                jsonObject.put("地图模式", "标准地图");
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }


        } else if (i == R.id.check_3dMode) {
            updateModeIcons(2);
            // Sets the stored 3D flag; applyMapMode(2) then clears the satellite flag and tilts
            // the camera to 45 degrees.
            save3DMode(true);

            if(mapView != null) {
                applyMapMode(2);
            }

            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {
                jsonObject.put("地图模式", "3D模式");
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }

        } else if (i == R.id.check_satellitemode) {
            // This branch leaves the stored is3DMode flag as it was, so a previous 3D choice
            // survives switching to satellite.
            updateModeIcons(3);

            if(mapView != null) {
                applyMapMode(3);
            }

            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {
                jsonObject.put("地图模式", "卫星模式");
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }

        } else if (i == R.id.linearLayoutMapModePoputRoot || i == R.id.btnClosePopup) {
            // The close button is hidden before the dialog goes away, so it is gone during the
            // dismiss.
            closeButton.setVisibility(View.GONE);
            dismiss();

        }
    }

    /**
     * Each case highlights one icon and makes it unclickable, so tapping the current mode fires no
     * click; any other mode value leaves the icons untouched.
     */
    private void updateModeIcons(int mode) {
        switch (mode) {
            case 1:
                mapModeCheck.setImageResource(R.drawable.maplayer_manager_2d_hl);
                mode3dCheck.setImageResource(R.drawable.maplayer_manager_3d);
                satelliteModeCheck.setImageResource(R.drawable.maplayer_manager_sate);

                mapModeCheck.setClickable(false);
                mode3dCheck.setClickable(true);
                satelliteModeCheck.setClickable(true);

                break;
            case 2:
                mapModeCheck.setImageResource(R.drawable.maplayer_manager_2d);
                mode3dCheck.setImageResource(R.drawable.maplayer_manager_3d_hl);
                satelliteModeCheck.setImageResource(R.drawable.maplayer_manager_sate);

                mapModeCheck.setClickable(true);
                mode3dCheck.setClickable(false);
                satelliteModeCheck.setClickable(true);

                break;
            case 3:
                mapModeCheck.setImageResource(R.drawable.maplayer_manager_2d);
                mode3dCheck.setImageResource(R.drawable.maplayer_manager_3d);
                satelliteModeCheck.setImageResource(R.drawable.maplayer_manager_sate_hl);

                mapModeCheck.setClickable(true);
                mode3dCheck.setClickable(true);
                satelliteModeCheck.setClickable(false);

                break;

            default:
                break;
        }

    }

    /**
     * Reads the stored flag first and writes only when it differs, so a repeated choice causes no
     * preference write.
     */
    private void save3DMode(boolean is3DMode) {
        MapSharePreference sp = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        boolean is3DModeSp = sp.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is3DMode,false);
        if (is3DModeSp != is3DMode ) {
            sp.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.is3DMode,is3DMode);
        }
    }

    private void applyMapMode(int mode) {
        // Only mode 3 sets the satellite flag; modes 1 and 2 both store false.
        boolean satellite = mode == 3 ? true : false;
        MapSharePreference sp = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);
        boolean satelliteSp = sp.getBooleanValue(MapSharePreference.SharePreferenceKeyEnum.satellite,false);
        if (satelliteSp != satellite) {
            sp.putBooleanValue(MapSharePreference.SharePreferenceKeyEnum.satellite,satellite);
        }
        if (mapView != null && mapView.getMapController() != null) {
            if (mode == 1) {
                ensureNormalMapType();
                mapView.getMapController().animateCamera(CameraUpdateFactory.changeTilt(0f));
            } else if (mode == 2) {
                ensureNormalMapType();
                mapView.getMapController().animateCamera(CameraUpdateFactory.changeTilt(45f));
            } else if (mode == 3) {
                // Satellite switches the map type to 2 and leaves the camera tilt as it was.
                mapView.setMapType(2);
            }
        }
    }

    private void ensureNormalMapType() {
        // Types 1 and 5 are kept as they are; any other type, such as 2 left by satellite mode, is
        // reset to 1 before tilting.
        if (1 != mapView.getMapType() && 5 != mapView.getMapType()) {
            mapView.setMapType(1);
        }
    }
}
