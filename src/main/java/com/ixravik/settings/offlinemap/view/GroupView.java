/*
 * A list group row that inflates its layout into itself, exposes the inner widgets as public
 * fields for subclasses, and draws the download state of one item. Callers post a status code to
 * the handler field, and its callback picks one of the show methods. Each show method sets the
 * status text, its colour, the action arrow and the tip icon. The two error-message methods turn a
 * NetworkUtil code into text, and every constructor starts the row in the not-downloaded look.
 */
package com.ixravik.settings.offlinemap.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordafen.library.util.NetworkUtil;
import com.nordafen.plugin.IMPluginManager;
import com.ixravik.map.R;

import unnamed.LogHelper;

public class GroupView extends LinearLayout {
	public LinearLayout groupLayout, titleLayout;
	public ImageView groupImage;
	public TextView groupText, titleText, nameSizeText;
	public TextView localCityText;
	public FrameLayout frameLayout;
	public TextView multiChoiceText;
	public CheckBox selectGroupCheckBox;
	public LinearLayout multiChoiceLayout;
	public TextView chooseAllOrNoText, chooseCancelText;
	public TextView progressStatusText;
	public ImageView downloadStatusImage;
	public ProgressBar progressBar;
	public ImageView groupTipImage;
	public LinearLayout groupDownLayout;
	private View rootView;
	private Context context;


	public GroupView(Context context) {
		super(context);
		this.context = context;
		// initViews must run first because showNotDownloaded uses the widgets it looks up.
		initViews();
		showNotDownloaded();
	}

	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		showNotDownloaded();
	}

	public GroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		showNotDownloaded();
	}

	public void initViews() {
		// Inflated with no parent, then added with MATCH_PARENT width and WRAP_CONTENT height, so
		// the row spans its container and is only as tall as its content.
		rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_offline_downloaded_ex_item_list, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(rootView, layoutParams);

		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
		groupImage = (ImageView) rootView.findViewById(R.id.group_image);
		groupText = (TextView) rootView.findViewById(R.id.group_text);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		nameSizeText = (TextView) rootView.findViewById(R.id.name_size);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_ll);

		multiChoiceText = (TextView) rootView.findViewById(R.id.mutichoice);
		selectGroupCheckBox = (CheckBox) rootView.findViewById(R.id.select_group);
		multiChoiceLayout = (LinearLayout) rootView.findViewById(R.id.ll_mutichoice);
		chooseAllOrNoText = (TextView) rootView.findViewById(R.id.choose_all_or_no);
		chooseCancelText = (TextView) rootView.findViewById(R.id.choose_cancel);

		downloadStatusImage = (ImageView) rootView.findViewById(R.id.download_status_image);
		progressStatusText = (TextView) rootView.findViewById(R.id.download_progress_status);
		progressBar = (ProgressBar) rootView.findViewById(R.id.my_progress);
		groupTipImage = (ImageView) rootView.findViewById(R.id.group_tip_image);
		groupDownLayout = (LinearLayout) rootView.findViewById(R.id.ll_group_down);
		localCityText = (TextView) rootView.findViewById(R.id.tv_local_city);

	}

	/**
	 * Hides the status text but keeps the download arrow visible; this is the look a row has
	 * before any status arrives.
	 */
	private void showNotDownloaded() {
		progressStatusText.setVisibility(View.INVISIBLE);
		downloadStatusImage.setVisibility(View.VISIBLE);
		downloadStatusImage.setImageResource(R.drawable.offlinearrow_download);
		groupTipImage.setImageResource(R.drawable.tip_notdownload);

	}

	public void showWaiting() {
		progressStatusText.setVisibility(View.VISIBLE);
		downloadStatusImage.setVisibility(View.VISIBLE);
		// While waiting, the row shows the stop arrow, the same icon used while downloading.
		downloadStatusImage.setImageResource(R.drawable.offlinearrow_stop);
		progressStatusText.setTextColor(Color.RED);
		progressStatusText.setText("等待中");
		groupTipImage.setImageResource(R.drawable.tip_notdownload);

	}

	public void showPaused(int percent) {
		progressStatusText.setVisibility(View.VISIBLE);
		downloadStatusImage.setVisibility(View.VISIBLE);
		downloadStatusImage.setImageResource(R.drawable.offlinearrow_download);
		progressStatusText.setTextColor(Color.RED);
		// Red text followed by the percent; for example, 37 gives the paused label followed by
		// 37%.
		progressStatusText.setText("暂停下载" + percent + "%");
		groupTipImage.setImageResource(R.drawable.tip_notdownload);
	}

	public void showMessage(String msg) {
		progressStatusText.setVisibility(View.VISIBLE);
		downloadStatusImage.setVisibility(View.VISIBLE);
		downloadStatusImage.setImageResource(R.drawable.offlinearrow_download);
		progressStatusText.setTextColor(Color.RED);
		progressStatusText.setText(msg);
		groupTipImage.setImageResource(R.drawable.tip_notdownload);
	}

	public void showDownloading(int percent) {
		progressStatusText.setVisibility(View.VISIBLE);
		progressStatusText.setText("正在下载" + percent + "%");
		downloadStatusImage.setVisibility(View.VISIBLE);
		progressStatusText.setTextColor(Color.RED);
		groupTipImage.setImageResource(R.drawable.tip_downloading);
		downloadStatusImage.setImageResource(R.drawable.offlinearrow_stop);
	}

	/**
	 * Removes the action image with GONE rather than INVISIBLE so the text takes its room, and
	 * colours the label with R.color.gary instead of red.
	 */
	private void showDownloaded() {
		progressStatusText.setVisibility(View.VISIBLE);
		downloadStatusImage.setVisibility(View.GONE);

		progressStatusText.setText("已下载");
		progressStatusText.setTextColor(context.getResources().getColor(R.color.gary));
		groupTipImage.setImageResource(R.drawable.tip_downloaded);
	}

	/**
	 * 根据当前网络类型，将错误原因提示信息封装于字符串
	 */
	public String getErrorMsgByNetType() {
		// Reads the current network code rather than taking one as a parameter.
		int currentNetState = NetworkUtil.getCheckNetWork(IMPluginManager.getApplication());
		String currentState = getErrorMsgByNetState(currentNetState);
		return currentState;
	}
	
	public String getErrorMsgByNetState(int currentNetState){
		String currentState = "网络问题,请认真检查网络连接!";
		
		LogHelper.logError("@@@", "getErrorMsgByNetType: networkState = " + currentNetState);
		// Codes above 1 give the non-Wi-Fi paused text and 0 gives the no-network text. A code of
		// 1 or a negative code keeps the generic network-problem text; for example, 2 gives the
		// non-Wi-Fi text.
		if (currentNetState > 1) {
			currentState = "当前网络非wifi，已暂停!";
		} else if (currentNetState == 0) {
			currentState = "当前无可用网络，请检查后重试!";
		}
		return currentState;
	}
	
	

	/**
	 * Bound to the looper of the thread that constructs the view, so posted statuses are drawn
	 * there. Senders set what to the status and arg1 to a percent where one applies.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					String message;
					switch (msg.what) {
						case -1:// 下载错误，需要重新下载
							showMessage("下载失败,请尝试重新下载!");
							break;
						case 0:// 下载中
							int percent = msg.arg1;// 下载进度
							showDownloading(percent);
							break;
						case 1:// 解压
							showMessage("正在解压...");
							break;
						case 2:// 等待中
							showWaiting();
							break;
						case 3:// 暂停
							showPaused(msg.arg1);
							break;
						case 4:
							showDownloaded();
							break;
						case 5:
							showNotDownloaded();
							break;
						case 6:
							showNotDownloaded();
							break;
						case 101:// 网络异常
							// Code 101 queries the network again rather than using any value
							// carried in the message.
							message = getErrorMsgByNetType();
							showMessage(message);
							break;
						case 103: // SD卡读写异常
							showMessage("SD卡读写异常!");
							break;
						case 104:// MD5校验异常
							showMessage("本地MD5校验异常!");
							break;
						// Code 1002 draws the same downloaded look as 4, just as 5 and 6 both
						// reset to not-downloaded.
						case 1002:
							showDownloaded();
							break;
						default:
							break;
					}
					// Returning true marks the message as handled, so the Handler does not pass it
					// on to its own handleMessage.
					return true;

				}
			});

}
