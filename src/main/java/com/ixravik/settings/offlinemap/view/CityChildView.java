/*
 * City row that reacts to taps through a CityExpandAdapter. In the adapter's edit mode, a tap
 * toggles the row's check state through the adapter at the stored group and child positions.
 * Otherwise it opens a bottom dialog offering to download the city. Confirming checks the network
 * type: code 1 adds the city straight away, code 0 shows a toast, and any other code first asks
 * for confirmation on a non-Wi-Fi network. As a DownloadCallback, the row takes progress for its
 * own city, posts it to the inherited messageHandler, and records it in the CityInfo.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.nordafen.library.util.ToastHelper;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.R;

import unnamed.CityExpandAdapter;
import unnamed.DownloadCallback;

public class CityChildView extends ChildView implements View.OnClickListener,DownloadCallback {
	
	/**
	 * Used for both dialogs and cast to Activity when the download dialog is placed, so this row
	 * needs an Activity context to show it.
	 */
	private Context context2;
	private Dialog dialog;
	private CityExpandAdapter actionListener;
	/**
	 * Only the three-argument constructor sets this and actionListener. onClick and
	 * addToDownloadList depend on both.
	 */
	private Handler handler = null;
	/**
	 * Stays -1 until setPosition runs; the adapter receives these values in edit mode.
	 */
	private int groupPosition=-1,childPosition=-1;

	public CityChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context2 = context;
		setOnClickListener(this);
	}
	
	public CityChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context2 = context;
		setOnClickListener(this);

	}
	
	public CityChildView(Context context, CityExpandAdapter adapter,
			Handler handler) {
		super(context);
		context2 = context;
		actionListener = adapter;
		this.handler = handler;
		setOnClickListener(this);
	}

	public void setPosition(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public void onCityProgress(int status, int cityProgress ,String cityName) {
		
		// Callbacks for other cities are ignored; a row for one name drops updates meant for any
		// other.
		if(!cityName.equals(cityInfo.cityName)){
			return;
		}
		
		// The display update is posted before the state and progress are stored in cityInfo.
		Message msg = messageHandler.obtainMessage();
		msg.what = status;
		msg.obj = cityName;
		msg.arg1 = cityProgress;
		msg.sendToTarget();
		
		if (cityInfo == null) {
			return;
		}
		cityInfo.setState(status);
		cityInfo.setProgress(cityProgress);
	}
	
	@Override
	public void onStateChanged(int status) {
		// 101: 网络异常
		if (cityInfo!=null&&cityInfo.state==101) {
			String preMsg = buildNetErrorMessage(status);
			showError(preMsg);
		}
	}

	@Override
	public void onClick(View v) {
		if (actionListener.editMode) {
			// Passes the inverse of the current check box value; the adapter applies the change.
			boolean isClicked = !selectCheckBox.isChecked();
			actionListener.setChildChecked(groupPosition, childPosition, isClicked);
		} else {
			showDownloadDialog();//点击添加到下载列表
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showDownloadDialog() {
		final Dialog popup = new Dialog(context2, R.style.custom_menu_dlg);
		View popupView = LayoutInflater.from(context2).inflate(R.layout.setting_custom_offlinedownload_dialog_layout, null);

		TextView tv_title = (TextView) popupView.findViewById(R.id.tv_title);
		View btn_downdload = popupView.findViewById(R.id.ll_downloadmap);
		View btn_cancel = popupView.findViewById(R.id.ll_cancel);
		if (cityInfo!=null) {
			tv_title.setText(cityInfo.cityName);
		}

		btn_downdload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				requestDownload();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		popup.setContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		WindowManager.LayoutParams lp1 = popup.getWindow().getAttributes();
		lp1.x = 0;
		// An x of 0 and a y offset equal to the display height push the full-width dialog to the
		// bottom edge.
		lp1.y = ((Activity) context2).getWindowManager().getDefaultDisplay().getHeight();
		lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes to the dialog window before it is shown.
		popup.onWindowAttributesChanged(lp1);

		popup.show();
	}

	private void requestDownload(){
		if (cityInfo != null) {
			// The state is captured when the download is requested, and the later confirm listener
			// checks this copy.
			final int state = cityInfo.state;
			
			// Network code 1 adds the city right away, skipping the state check applied on the
			// confirmation path.
			if (NetworkUtil.getCheckNetWork(IMPluginManager.getApplication()) == 1) {
				addToDownloadList();
			} else {
				View.OnClickListener ok = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
							dialog = null;
						}
						// 暂停、等待中、下载中的不再添加
						if (state != 3 && state != 2 && state != 0) {
							addToDownloadList();
						}
					}
				};

				View.OnClickListener cancel = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
							dialog = null;
						}

					}
				};

				// The network is queried again. Code 0 ends with a toast, so the two listeners
				// built above are never attached.
				if (NetworkUtil.getCheckNetWork(IMPluginManager.getApplication()) == 0) {
					ToastHelper.showLongToast("无网络连接,请检查网络!");
					return;
				}
				showConfirmDialog("非Wi-Fi网络下，确定继续下载？", "确定",
						"取消", ok, cancel, false);
			}
		}
	}

	public void addToDownloadList() {		
		if (cityInfo.state != 6
				&& cityInfo.state != 5
				&& -1 != cityInfo.state)
		{
			int state = cityInfo.state;
		}
		// The toast appears before the message is posted. Message 2 with the city name goes to the
		// constructor-supplied handler, which decides what to do with it.
		ToastHelper.showToast("已添加至下载列表");
		String obj = cityInfo.cityName;
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = obj;
		msg.sendToTarget();
	}
	
	private void showConfirmDialog(String msg, String left, String right,
			View.OnClickListener listener1, View.OnClickListener listener2,
			boolean verifyScreenOrientation) {
		// Stored in the field so the ok and cancel listeners can cancel it and clear the
		// reference.
		dialog = new Dialog(context2, R.style.custom_dlg);
		View view = View.inflate(context2, R.layout.map_custom_dialog, null);
		TextView tv_message = (TextView) view.findViewById(R.id.message);
		TextView tv_left = (TextView) view.findViewById(R.id.dialog_ok);
		TextView tv_right = (TextView) view.findViewById(R.id.dialog_cancel);
		tv_message.setText(msg);
		tv_left.setText(left);
		tv_right.setText(right);
		tv_left.setOnClickListener(listener1);
		tv_right.setOnClickListener(listener2);
		dialog.setCanceledOnTouchOutside(false);
		// Called here with false, so the back key closes the dialog but a touch outside does not.
		if (verifyScreenOrientation) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		dialog.setContentView(view, lp);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.show();
	}

	@Override
	public void onResult(boolean success, String cityName) {
		
	}

	@Override
	public void onResultDetail(boolean success, String cityName,
			String cityPinyin) {
	
	}

}
