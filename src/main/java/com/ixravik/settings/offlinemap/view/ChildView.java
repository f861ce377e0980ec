/*
 * Base row view for one city in the offline-map lists. Only the single-argument constructor
 * inflates the row layout and looks up its widgets; the other two only store the context.
 * setMapCity stores a CityInfo, fills in the name and size text, and posts the city's state to
 * messageHandler, whose switch maps each state code to one of the show methods. CityChildView
 * sends live progress through the same handler, so the initial display and later updates follow
 * one path.
 */
package com.ixravik.settings.offlinemap.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.R;

import unnamed.CityInfo;
import unnamed.LogHelper;

public abstract class ChildView extends LinearLayout {

	public Context context;

	public View contentView;
	public RelativeLayout rootLayout;
	public TextView nameText;
	public TextView sizeText;
	public ImageView statusImage;
	public TextView progressStatusText;
	public TextView localCityText;
	public CheckBox selectCheckBox;
	public ImageView tipImage;
    public ProgressBar progressBar;
    public LinearLayout downloadTipLayout;
    public View dividerView;
    /**
     * May be null. refreshCityInfo and showDownloading check for that and do nothing.
     */
    public CityInfo cityInfo;
	
	/**
	 * The state is posted instead of applied directly, so the status views change once the
	 * handler's looper handles the message. With null info the text is left as it was and nothing
	 * is posted.
	 */
	public void setMapCity(CityInfo info){
		cityInfo = info;
		refreshCityInfo();
		if (info!=null) {
			Message msg = messageHandler.obtainMessage();
			msg.what = cityInfo.state;
			msg.obj = cityInfo.cityName;
			// what carries the state code and arg1 the percentage; the handler does not read obj.
			msg.arg1 = cityInfo.progress;
			msg.sendToTarget();
		}
	}


	public ChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public ChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * This is the only constructor that calls initViews, so widget fields are null for rows built
	 * with the others.
	 */
	public ChildView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		// Inflated with a null root, so the layout root's own layout params are dropped; addView
		// supplies match-parent width and wrap-content height.
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.setting_offlinemap_child, null);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(contentView, lp);

		nameText = (TextView) contentView.findViewById(R.id.name);
		sizeText = (TextView) contentView.findViewById(R.id.name_size);
		statusImage = (ImageView) contentView.findViewById(R.id.download_status_image);
		progressStatusText = (TextView) contentView.findViewById(R.id.download_progress_status);
		selectCheckBox = (CheckBox) contentView.findViewById(R.id.select_child);
		tipImage = (ImageView) contentView.findViewById(R.id.child_tip_image);
		progressBar = (ProgressBar) contentView.findViewById(R.id.my_progress);
		downloadTipLayout = (LinearLayout) contentView.findViewById(R.id.ll_download_titp);
		dividerView = contentView.findViewById(R.id.view1);
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.re_all);
		localCityText = (TextView) contentView.findViewById(R.id.tv_local_city);
	}
	
	private void refreshCityInfo() {
		if (cityInfo==null) {
			return;
		}
		
		if (cityInfo.cityName==null) {
			nameText.setText("");
		}
		else {
			nameText.setText(cityInfo.cityName);
		}
		// Converts bytes to megabytes and truncates, not rounds, to two decimals. For example,
		// 5,500,000 bytes gives 5.2452, then 524, then 5.24, shown as "地图 5.24 M".
		double temp = cityInfo.size / 1024.00 / 1024.00;
		int i = (int) (temp * 100);
		double j = (double) i / 100.00;
		String str = "地图 " + String.valueOf(j) + " M";

		sizeText.setText(str);
	}
	
	private void showNotDownloaded(){
		progressStatusText.setVisibility(View.INVISIBLE);//textview
		statusImage.setVisibility(View.VISIBLE);//图片
		statusImage.setImageResource(R.drawable.offlinearrow_download);
		tipImage.setImageResource(R.drawable.tip_notdownload);//盾牌

		// The bar is reset only while it is visible; a hidden bar keeps its value.
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setProgress(0);//进度条
		}
	}
	
	public void hideDownloadTip() {
		downloadTipLayout.setVisibility(View.GONE);
	}
	
	public void showDownloadTip() {
		downloadTipLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 多选时只显示勾选框，隐藏下载状态
	 */
	public void enterEditMode() {
		hideDownloadTip();
		statusImage.setVisibility(View.GONE);
		progressStatusText.setVisibility(View.GONE);
	}

	/**
	 * 退出多选，按城市当前状态重新显示
	 */
	public void exitEditMode() {
		showDownloadTip();
		// Re-posts the current state, so the show method for that state restores the status views
		// that enterEditMode hid.
		setMapCity(cityInfo);
	}
	
	public void showWaiting() {
		progressStatusText.setVisibility(View.VISIBLE);//textview
		statusImage.setVisibility(View.VISIBLE);//图片
		statusImage.setImageResource(R.drawable.offlinearrow_download);
		progressStatusText.setTextColor(Color.RED);
		progressStatusText.setText("等待中");
		tipImage.setImageResource(R.drawable.tip_notdownload);//盾牌
	}
	
	public void showPaused() {
		progressStatusText.setVisibility(View.VISIBLE);//textview
		statusImage.setVisibility(View.VISIBLE);//图片
		statusImage.setImageResource(R.drawable.offlinearrow_stop);
		progressStatusText.setTextColor(Color.RED);
		progressStatusText.setText("暂停下载");
		tipImage.setImageResource(R.drawable.tip_notdownload);//盾牌
	}
	
	public void showError(String text) {
		progressStatusText.setVisibility(View.VISIBLE);//textview
		statusImage.setVisibility(View.VISIBLE);//图片
		statusImage.setImageResource(R.drawable.offlinearrow_download);
		progressStatusText.setTextColor(Color.RED);
		progressStatusText.setText(text);
		tipImage.setImageResource(R.drawable.tip_notdownload);//盾牌
	}
	
	/**
	 * Unlike the other show methods, this does nothing without a CityInfo. It updates only the
	 * text, not progressBar.
	 */
	public void showDownloading(int cityProgress) {
		if (cityInfo == null) {
			return;
		}
		progressStatusText.setVisibility(View.VISIBLE);//textview
		progressStatusText.setText("正在下载"+cityProgress+"%");
		statusImage.setVisibility(View.GONE);//图片
		progressStatusText.setTextColor(Color.RED);
		tipImage.setImageResource(R.drawable.tip_downloading);//盾牌
	
	}
	
	private void showDownloaded(){
		progressStatusText.setVisibility(View.VISIBLE);//textview
		statusImage.setVisibility(View.GONE);//图片
		progressStatusText.setText("已下载");
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setProgress(100);//进度条
		}
		progressStatusText.setTextColor(context.getResources().getColor(R.color.gary));
		tipImage.setImageResource(R.drawable.tip_downloaded);
	}
	
	/**
	 * Returns true for every message, so an unlisted code is consumed without changing the row.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 4: // 下载完成
			// 1002 is shown exactly like state 4.
			case 1002:
				showDownloaded();
				break;

			case 0: // 下载中
				showDownloading(msg.arg1);
				break;

			case 3: // 暂停
				showPaused();
				break;

			case 5: // 停止
				showNotDownloaded();
				break;
				
			case 1:
				//解压
				showError("正在解压...");
				break;

			case -1: // 下载失败
				showError("下载失败,请尝试重新下载!");
				break;
				
			case 7: // 有新版本
				showError("有新版本");
				break;
				
			// State 6 uses the same display as state 5.
			case 6: // 检查更新
				showNotDownloaded();
				break;
				
			case 103:
				showError("SD卡读写异常!");
				break;
				
			case 104:
				showError("本地MD5校验异常!");
				break;

			case 101: // 网络异常
				String preMsg = getErrorMsgByNetType();
				showError(preMsg);
				break;

			case 2: // 等待中
				showWaiting();
				break;
			}
			return true;
		}
	});

	public String getErrorMsgByNetType() {

		String preMsg = buildNetErrorMessage(NetworkUtil.getCheckNetWork(IMPluginManager.getApplication()));
		return preMsg;
	}

	/**
	 * Maps a network type code to a message. Codes above 1 give the non-Wi-Fi paused text, 0 gives
	 * the no-network text, and 1 or any negative value keeps the general network text. For
	 * example, 2 yields "当前网络非wifi，已暂停!".
	 */
	public String buildNetErrorMessage(int minNetType) {
		
		String preMsg = "网络问题,请认真检查网络连接!";
		LogHelper.logError("@@@", "getErrorMsgByNetType: networkState = " + minNetType);

		if (minNetType > 1) {
			preMsg = "当前网络非wifi，已暂停!";
		} else if (minNetType == 0) {
			preMsg = "当前无可用网络，请检查后重试!";
		}

		return preMsg;
	}
	
}
