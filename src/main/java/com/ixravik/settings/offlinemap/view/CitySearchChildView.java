/*
 * A tappable list row for one city in the offline-map city search. A tap reads the inherited
 * cityInfo and either posts a message to the handler given at construction or, for status 6, opens
 * a bottom menu that offers a download. Choosing download checks the network first: code 1 goes
 * straight on, code 0 shows a no-network toast, and any other code asks for confirmation in a
 * dialog kept in the dialog field. Starting a download shows a toast and posts what 2 with the
 * city name. The DownloadCallback methods are left empty.
 */
package com.ixravik.settings.offlinemap.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.R;

import unnamed.DownloadCallback;

public class CitySearchChildView extends ChildView implements View.OnClickListener, DownloadCallback {

    private Context context;
    private Dialog dialog;
    /**
     * Only the (Context, Handler) constructor sets this, and both initViews and refreshCityInfo
     * send through it.
     */
    private Handler handler = null;

    public CitySearchChildView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        // The whole row is the click target, so any tap on it runs initViews.
        this.setOnClickListener(this);
    }

    public CitySearchChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnClickListener(this);
    }

    public CitySearchChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        initViews();
    }

    /**
     * Maps the city's state to an action. States 0 and 2 both post what 6, state 3 posts what 5,
     * and each carries the city name in obj. State 6 opens the download menu, and any other state
     * does nothing. For example, a city in state 3 sends a message with what 5 and obj set to its
     * name.
     */
    public void initViews() {
        // With no bound city there is nothing to act on, and returning here avoids reading its
        // fields.
        if (null == cityInfo) {
            return;
        }
        int cityStatus = cityInfo.state;
        String cityName = cityInfo.cityName;
        Message msg = handler.obtainMessage();
        // 根据城市的下载状态决定点击后的动作
        switch (cityStatus) {
            case 0:
                msg.what = 6;
                msg.obj = cityName;
                msg.sendToTarget();
                break;
            case 2:
                msg.what = 6;
                msg.obj = cityName;
                msg.sendToTarget();
                break;
            case 3:
                msg.what = 5;
                msg.obj = cityName;
                msg.sendToTarget();
                break;
        	case 6:
        		showNotDownloaded();
        		break;
            default:
                break;
        }
    }

    /**
     * Builds a menu dialog titled with the city name. Its download row closes the menu and
     * continues in showDownloaded, while the cancel row only closes it.
     */
    private void showNotDownloaded() {
        final Dialog menuDialog = new Dialog(context, R.style.custom_menu_dlg);
        LayoutInflater li = LayoutInflater.from(context);
        View layout = li.inflate(R.layout.setting_custom_offlinedownload_dialog_layout, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        View ll_downloadmap = layout.findViewById(R.id.ll_downloadmap);
        View ll_cancel = layout.findViewById(R.id.ll_cancel);
        if (cityInfo != null)
            tv_title.setText(cityInfo.cityName);
        ll_downloadmap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                showDownloaded();
            }
        });
        ll_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
        menuDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置窗口的位置和大小
        Window dialogWindow = menuDialog.getWindow();
        // Offsetting y by the full display height pushes the menu to the bottom edge, and
        // MATCH_PARENT width makes it span the screen. The context must be an Activity for the
        // cast to succeed.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Pushes the changed attributes to the window before the dialog is shown.
        menuDialog.onWindowAttributesChanged(lp);
        menuDialog.show();
    }

    /**
     * Network code 1 skips any prompt and starts the download at once; only other codes reach the
     * branch below.
     */
    private void showDownloaded() {
        if (cityInfo == null) {
            return;
        }
        // Captured here, so the confirm button tests the status as it was when the prompt was
        // built, not when the button is pressed.
        int cityStatus = cityInfo.state;
        if (NetworkUtil.getCheckNetWork(IMPluginManager.getApplication()) != 1) {

            OnClickListener cityNetDLPossitiveListener = new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both buttons close the shared dialog field and clear it, so a later
                    // showConfirmDialog starts fresh.
                    if ((dialog != null) && (dialog.isShowing())) {
                        dialog.cancel();
                        dialog = null;
                    }
                    // Statuses 3, 2 and 0 close the prompt without queuing the city.
                    if ((cityStatus != 3) && (cityStatus != 2)
                            && (cityStatus != 0)) {
                        // 开始下载
                        refreshCityInfo();
                    }

                }
            };

            OnClickListener cityNetDLNegativeListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if ((dialog != null) && (dialog.isShowing())) {
                        dialog.cancel();
                        dialog = null;
                    }
                }
            };

            // Code 0 ends with a toast. Any other code apart from 1 asks first, and the back key
            // may cancel that prompt because cancel is passed as false.
            if (NetworkUtil.getCheckNetWork(IMPluginManager.getApplication()) == 0) {
                // 弹出Toast
                ToastHelper.showLongToast("无网络连接,请检查网络!");
                return;
            } else {
                // 弹出提示框,询问是否下载
                showConfirmDialog("非Wi-Fi网络下，确定继续下载？", "确定", "取消", cityNetDLPossitiveListener, cityNetDLNegativeListener, false);
                return;
            }
        }
        refreshCityInfo();
    }

    /**
     * Confirms with a toast, then posts what 2 carrying the city name to the handler. cityInfo
     * must not be null; showDownloaded checks this before each of its calls here.
     */
    public void refreshCityInfo() {
        if (cityInfo.state != 6 && cityInfo.state != 5 && -1 != cityInfo.state) {
            int cityStatus = cityInfo.state;
        }
        ToastHelper.showToast("已添加至下载列表");
        Message msg2 = handler.obtainMessage();
        msg2.what = 2;
        msg2.obj = cityInfo.cityName;
        msg2.sendToTarget();
    }

    /**
     * 显示提示框
     * 
     * @param message
     *            dialog提示信息
     * @param btnPositive
     *            dialog确认按钮文字
     * @param btnNegative
     *            dialog取消按钮文字
     * @param onClickBtnPositive
     *            dialog监听事件
     * @param onClickBtnNegative
     *            dialog监听事件
     * @param cancel
     *            true 返回键不能取消dialog
     */
    private void showConfirmDialog(String message, String btnPositive, String btnNegative, OnClickListener onClickBtnPositive, OnClickListener onClickBtnNegative,
            boolean cancel) {

        // Stored in the field rather than a local so that the button listeners built by the caller
        // can close it.
        dialog = new Dialog(context, R.style.custom_dlg);
        View layout = View.inflate(context, R.layout.map_custom_dialog, null);

        TextView messageTV = (TextView) layout.findViewById(R.id.message);
        TextView positiveTV = (TextView) layout.findViewById(R.id.dialog_ok);
        TextView negativeTV = (TextView) layout.findViewById(R.id.dialog_cancel);

        messageTV.setText(message);

        positiveTV.setText(btnPositive);
        negativeTV.setText(btnNegative);

        /** 设置确认弹出框 监听 */
        positiveTV.setOnClickListener(onClickBtnPositive);
        /** 设置取消弹出框 监听 */
        negativeTV.setOnClickListener(onClickBtnNegative);

        // Touching outside never closes the dialog; only a button, or the back key when cancel is
        // false, does.
        dialog.setCanceledOnTouchOutside(false);
        if (cancel) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * The download callbacks are left empty, so reports made through this interface change nothing
     * on this row.
     */
    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onCityProgress(int status, int percent, String cityCode) {

    }

    @Override
    public void onResult(boolean status, String cityCode) {

    }

    @Override
    public void onResultDetail(boolean status, String cityCode, String fileName) {

    }
}
