/*
 * Shows saved route queries as a list with a header and a clear-all footer. loadHistory fetches
 * the stored items for one route type from RouteHistoryManager and hands them to the adapter. Item
 * clicks and confirmed clear requests go to the HistoryListener. saveHistory and clearHistory
 * write through the same manager, and clearHistory reloads the list afterwards.
 */
package com.ixravik.route.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravik.map.R;
import com.ixravik.map.model.IRouteResultData;
import com.ixravik.map.model.RouteType;
import com.ixravik.route.model.IBusRouteResult;
import com.ixravik.route.model.ICarRouteResult;
import com.ixravik.route.model.IFootRouteResult;
import com.ixravik.settings.controller.RouteHistoryManager;

import java.util.List;

import unnamed.RouteHistoryAdapter;
import unnamed.RouteHistoryItem;

/**
 * 历史入口页
 *
 */
public class RouteFragmentHistoryView extends ListViewWithHeader {
	private HistoryListener historyListener;
	private RouteHistoryManager historyManager;
	/**
	 * The last list loaded for a route type; it is replaced on every loadHistory call.
	 */
	private List<RouteHistoryItem> historyList;
	private RouteHistoryAdapter historyAdapter;
	private View lookoverBusView,busAndRailView;
	private Dialog confirmDialog;

	public interface HistoryListener {

		/**
		 * 点击了历史item
		 * @param item
		 */
		void onHistoryItemClick(RouteHistoryItem item);

		/**
		 * 删除历史
		 */
		void deleteHistory();
	}

	public void setOnRouteHistoryClickListener(HistoryListener l) {
		this.historyListener = l;
	}

	public RouteFragmentHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		historyManager = new RouteHistoryManager(getContext());
		historyAdapter = new RouteHistoryAdapter(context);
		setAdapter(historyAdapter);
		setOnChildItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter may return null for the position, so the listener is called only for
				// a real item.
				RouteHistoryItem item = historyAdapter.getItemAt(position);
				if (historyListener != null && item != null) {
					historyListener.onHistoryItemClick(item);
				}
			}
		});
	}

	/**
	 * The bus-and-rail entry in the header starts hidden; a caller can reach it through
	 * getBusAndRailWayView.
	 */
	@Override
	protected View createHeaderView() {
		View view = inflate(getContext(), R.layout.route_fragment_history, null);
		busAndRailView=view.findViewById(R.id.lookover_busline_subway_ly);
		lookoverBusView = view.findViewById(R.id.lookover_busline_ly);
		busAndRailView.setVisibility(View.GONE);
		return view;
	}

	@Override
	protected View createFooterView() {
		View view = inflate(getContext(), R.layout.route_fragment_clean_history_item, null);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onCleanHistoryClick();
			}
		});
		return view;
	}

	@Override
	protected int getFooterHight() {
		return getResources().getDimensionPixelSize(
				R.dimen.route_fragment_home_com_height);
	}

	/**
	 * Replaces the adapter's items with the stored history for the given type.
	 */
	public void loadHistory(RouteType type) {
		// 加载历史数据
		historyList = historyManager.getRouteHistoryList(type);
		historyAdapter.setItems(historyList);
	}
	/**
	 * 全程公交和公交线路查阅view
	 * @return as above.
	 */
	public View getBusAndRailWayView() {
		return busAndRailView;
	}

	/**
	 * The history object is cast to the result interface that matches the type, so a mismatched
	 * pair throws ClassCastException. Types not listed save nothing.
	 */
	public void saveHistory(IRouteResultData history, RouteType type) {
		switch (type) {
		case BUS:
			historyManager.saveBusRouteHistory((IBusRouteResult) history);
			return;
		case ONFOOT:
			historyManager.saveOnFootHistory((IFootRouteResult) history);
			return;
		case CAR:
			historyManager.saveCarRouteHistory((ICarRouteResult) history);
			return;
		}
	}

	/**
	 * Deletes stored history for the type, then reloads so the list shows the now-empty state.
	 */
	public void clearHistory(Context context, RouteType type) {
		historyManager.deleteHistory(type, context);
		loadHistory(type);
	}

	private void onCleanHistoryClick() {
		showClearConfirmDialog();
	}

	/**
	 * Each call builds a new dialog and overwrites confirmDialog. The OK button only dismisses the
	 * dialog and calls deleteHistory on the listener; it deletes nothing here.
	 */
	private void showClearConfirmDialog() {
		confirmDialog = new Dialog(getContext(), R.style.custom_dlg);
		OnClickListener cancleDialogclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		};
		View view = View
				.inflate(getContext(), R.layout.map_custom_dialog, null);
		TextView contentView = (TextView) view.findViewById(R.id.message);
		TextView okButton = (TextView) view.findViewById(R.id.dialog_ok);
		TextView cancelButton = (TextView) view.findViewById(R.id.dialog_cancel);
		contentView.setText(R.string.clean_history_);
		okButton.setText(R.string.del_now);
		cancelButton.setText(R.string.cancel);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				if (historyListener != null) {
					historyListener.deleteHistory();
				}
			}
		});
		cancelButton.setOnClickListener(cancleDialogclick);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// A transparent window background lets the inflated layout draw its own shape; the
		// fill-parent content spans the dialog window.
		confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		confirmDialog.show();
	}
}
