/*
 * A group row in the download list that adds behaviour to GroupView. It keeps a CityGroup, turns
 * the stored status and progress into messages for the inherited handler, and routes clicks to the
 * DownloadAdapter. In this class cityCount holds the last status and lastIndex the last percent;
 * onCityProgress writes them and setData replays them. firstIndex selects a mode that decides
 * edit-mode toggling and which buttons get refreshed, and the value 3 forces the not-downloaded
 * look on both paths.
 */
package com.ixravik.settings.offlinemap.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixravik.map.R;

import unnamed.CityGroup;
import unnamed.DownloadAdapter;
import unnamed.DownloadCallback;
import unnamed.LogHelper;

public class DowLoadGroupView extends GroupView implements View.OnClickListener, DownloadCallback {

	private CityGroup data;
	private DownloadAdapter listener;
	/**
	 * Passed to the adapter so it knows which group a checkbox click belongs to.
	 */
	private int groupPosition;

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	/**
	 * Only this constructor sets the adapter and wires the click targets; the other two leave
	 * listener null.
	 */
	public DowLoadGroupView(Context context, DownloadAdapter listener) {
		super(context);
		this.listener = listener;
		multiChoiceText.setOnClickListener(this);
		chooseAllOrNoText.setOnClickListener(this);
		chooseCancelText.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
		selectGroupCheckBox.setOnClickListener(this);
		downloadStatusImage.setOnClickListener(this);
	}

	public DowLoadGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DowLoadGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onCityProgress(int status, int percent, String cityCode) {
		// Reports whose cityCode differs from this group's name are dropped, so each group reacts
		// only to its own updates.
		if (!cityCode.equals(data.groupName))
			return;
		if (data.firstIndex == 3) {
			Message msg2 = handler.obtainMessage();
			msg2.what = 6;
			msg2.sendToTarget();
			return;
		}

		if (data != null) {
			LogHelper.logError("@@@",
					this + "onDownload: old " + data.groupName + ", statue = " + data.cityCount + ", new " + cityCode
							+ ", status = " + status);
		} else {
			LogHelper.logError("@@@", this + "onDownload: " + cityCode + ", status = " + status);
		}
		// Sending through the handler moves the view update onto the thread whose looper the
		// handler uses, whatever thread the callback arrived on.
		Message msg = handler.obtainMessage();
		msg.what = status;
		msg.obj = cityCode;
		msg.arg1 = percent;
		msg.sendToTarget();

		if (data == null)
			return;
		// Stored so that a rebind through setData can redraw the latest status. For example,
		// status 0 at 40 leaves cityCount 0 and lastIndex 40, and setData then shows downloading
		// at 40%.
		data.setCityCount(status);
		data.setLastIndex(percent);
	}

	@Override
	public void onStateChanged(int status) {
		// Only a group whose last status was 101 gets new text, chosen from the network state just
		// reported.
		if (data != null && data.cityCount == 101) {
			String msgString = getErrorMsgByNetState(status);
			showMessage(msgString);
		}
	}

	
	@Override
	public void onResult(boolean status, String cityCode) {

	}

	@Override
	public void onResultDetail(boolean status, String cityCode, String fileName) {

	}

	public void setData(CityGroup data) {
		if (data == null)
			return;
		if (this.data != null) {
			LogHelper.logError("@@@", this + "setData: old " + this.data.groupName + ", statue = " + this.data.cityCount
					+ ", new " + data.groupName + ", statue = " + data.cityCount);
		} else {
			LogHelper.logError("@@@", this + "setData: new " + data.groupName + ", statue = " + data.cityCount);
		}
		this.data = data;
		// Mode 3 always shows the not-downloaded look and ignores the stored status.
		if (data.firstIndex == 3) {
			Message msg2 = handler.obtainMessage();
			msg2.what = 6;
			msg2.sendToTarget();
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = data.cityCount;
		msg.obj = data.groupName;
		msg.arg1 = data.lastIndex;
		msg.sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mutichoice:
			toggleMultiChoice();
			break;
		case R.id.choose_all_or_no:
			chooseAllOrNone();
			refreshBottomButtons();
			break;
		case R.id.choose_cancel:
			cancelSelection();
			break;
		case R.id.ll_group:
			toggleGroupSelection();
			refreshBottomButtons();
			break;
		case R.id.select_group:
			toggleGroupCheckBox();
			refreshBottomButtons();
			break;
		case R.id.download_status_image:
			handleStatusClick();
			break;
		default:
			break;
		}
	}

	public void toggleMultiChoice() {
		int category = data.firstIndex;
		handler.obtainMessage().what = 1;
		// Mode 1 turns the adapter's edit mode on and mode 2 turns it off; the buttons are
		// refreshed in every case.
		switch (category) {
		case 1:
			listener.setEditMode(true);
			break;
		case 2:
			listener.setEditMode(false);
			break;
		default:
			break;
		}
		refreshBottomButtons();
	}

	public void chooseAllOrNone() {
		listener.toggleAll();
	}

	public void cancelSelection() {
		listener.selectAll(chooseAllOrNoText);
	}

	public void toggleGroupSelection() {
		int category = data.firstIndex;
		listener.onGroupCheckClick(selectGroupCheckBox, groupPosition, category, data);
	}

	public void toggleGroupCheckBox() {
		listener.onGroupCheckChanged(selectGroupCheckBox, groupPosition);
	}

	/**
	 * Status 6 toggles the group's selection, statuses 2 and 0 ask the adapter to start, status 3
	 * asks it to stop, and any other status does nothing.
	 */
	public void handleStatusClick() {
		int state = data.cityCount;
		switch (state) {
		case 6:
			toggleGroupSelection();
			refreshBottomButtons();
			break;
		case 2:
		case 0:
			listener.notifyDownloadStart(data.groupName);
			break;
		case 3:
			listener.notifyDownloadStop(data.groupName);
			break;
		}
	}

	/**
	 * Modes 1 and 4 refresh the action buttons, modes 2 and 5 refresh the child selection state,
	 * and other modes refresh nothing.
	 */
	public void refreshBottomButtons() {
		int state = data.firstIndex;
		if (state == 1 || state == 4) {
			listener.updateActionState();
		}
		if (state == 2 || state == 5) {
			listener.updateChildSelectionState();
		}

	}

}
