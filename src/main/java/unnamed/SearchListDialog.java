/*
 * Bottom-anchored dialog listing search results, with a title, a cancel button that dismisses it
 * and a public net-search button for callers to wire up. initView, run by the constructor, picks a
 * plain ListView when refreshListener is null. Otherwise it builds a pull-to-refresh list and
 * forwards its pull events to refreshListener. updatePage sets the pull labels and modes for the
 * current page, then plays an enter animation. It uses pullRefreshList, so it can run only after
 * initPullRefreshList has set that field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordafen.plugin.app.IMPluginDialog;
import com.ixravik.map.R;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshBase;
import com.ixravik.map.widget.pullToRefresh.PullToRefreshListView;
import com.ixravik.map.widget.pullToRefresh.internal.LoadingLayout;

public class SearchListDialog extends IMPluginDialog {

	/**
	 * Read by updatePage to choose the top or bottom enter animation.
	 */
	private boolean showFromTop = true; // 列表动画是否从顶部进入, 默认为true
	private TextView titleView;
	private Button confirmButton;
	private LoadingLayout footerView;
	private Button cancelButton;
	public Button netSearchButton = null;
	private ListView listView;
	private String title;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private Context context;
     /**
      * Checked by initView to decide between the plain and the pull-to-refresh list.
      */
     private  PullToRefreshBase.OnRefreshListener2<ListView> refreshListener=null;
	private PullToRefreshListView pullRefreshList;

	public SearchListDialog(Activity context) {
		// 创建一个Dialog对象
		super(context, R.style.custom_dlg);
		this.context=context;
		// Set before initView because initView branches on this field.
		this.refreshListener=null;
		initView();
	}

	public void initView() {
		// 导入布局文件
		setContentView(R.layout.search_list_dlg);
		if (null==this.refreshListener) {
			this.listView = (ListView) findViewById(R.id.list);
			listView.setVisibility(View.VISIBLE);
		} else {
			this.listView = initPullRefreshList();
			listView.setVisibility(View.VISIBLE);
		}
		this.titleView = (TextView) findViewById(R.id.title);
		this.confirmButton = (Button) findViewById(R.id.btn_confirm);
		// 重命名为取消
		this.cancelButton = (Button) findViewById(R.id.clean_history);
		this.cancelButton.setText(R.string.cancel);
		// The clean_history button is reused here and simply closes the dialog.
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.netSearchButton=(Button)findViewById(R.id.btn_netsearch);
	}

	/**
	 * Depends on listView, which initView sets during construction.
	 */
	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		this.listView.setAdapter(this.adapter);
	}

	public void setTitleText(String titleText) {
		this.title = titleText;
		this.titleView.setText(this.title);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
		listView.setOnItemClickListener(itemClickListener);
	}


	@Override
	public void show() {
		// Docks the window to the bottom at full width and content height, and sets its animation,
		// before super.show makes it visible.
		Window d = getWindow(); 
		d.setGravity(Gravity.BOTTOM);
		d.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		d.setWindowAnimations(R.style.custom_dlg_animation);
		super.show();
	}

	public ListView initPullRefreshList() {
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.vouchers_pull_refresh_list);
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList.setFootershowflag(false);
		pullRefreshList.setVisibility(View.VISIBLE);
		listView = pullRefreshList.getRefreshableView();
		footerView = pullRefreshList.getListFooterLayout();
		// The library's footer is taken out of its wrapper and added as a list footer instead. The
		// false argument makes that footer unselectable.
		pullRefreshList.refreshableViewWrapper.removeView(pullRefreshList.footerLoadingLayout);
		footerView.setVisibility(View.VISIBLE);
		listView.addFooterView(footerView, null, false);
		// 刷新监听，转交给refreshListener
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SearchListDialog.this.refreshListener
								.onPullDownToRefresh(refreshView);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SearchListDialog.this.refreshListener
								.onPullUpToRefresh(refreshView);
						// After forwarding a pull-up, the footer loading view is hidden.
						pullRefreshList.footerLoadingLayout.setVisibility(View.GONE);
					}
				});
		// Starts as page 1 of 1, which leaves only pull-down enabled.
		updatePage(1, 1);
		return listView;
	}

	/**
	 * 更新=上拉下拉页面
	 * 
	 * @param pageThis
	 *            页面号
	 * @param pageCout
	 *            总共多少页
	 */
	public void updatePage(int pageThis, int pageCout) {
		// Page 0 only ends the running refresh and keeps the current labels and mode.
		if (pageThis == 0) {
			pullRefreshList.onRefreshComplete();
			return;
		}
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}
		pullRefreshList.onRefreshComplete();
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

		pullRefreshList.headerLoadingLayout.setRefreshingLabel("加载中…");
		if (pageThis == 1) {
			pullRefreshList.onFirstPage();
			pullRefreshList.setNeedRefreshing(false);
			pullRefreshList.setPullDownLabels("当前第1页，没有上一页了", "当前第1页，没有上一页了",
					"加载中…");
			pullRefreshList.setPullUpLabels("当前第1页，上拉加载下一页", "松开加载第2页",
					"加载中…");
		} else {
			// For example, updatePage(3, 5) labels pull-down as loading page 2 and pull-up as
			// loading page 4.
			pullRefreshList.onOtherPage();
			pullRefreshList.setNeedRefreshing(true);
			pullRefreshList.setPullDownLabels("下拉加载第" + (pageThis - 1) + "页", "松开刷新第"
					+ (pageThis - 1) + "页", "加载中…");
			pullRefreshList.setPullUpLabels("上拉加载第" + (pageThis + 1) + "页", "松开刷新第"
					+ (pageThis + 1) + "页", "加载中…");
		}

		// On the last page pull-up is disabled. For example, updatePage(5, 5) shows "page 5, no
		// next page" and switches to PULL_FROM_START.
		if (pageThis >= pageCout) {
			pullRefreshList.setPullUpLabels("当前第" + (pageThis) + "页，没有下一页了",
					"当前第" + (pageThis) + "页，没有下一页了", "加载中…");
			pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		// 判断动画方式
		if (isShowFromTop()) {
			this.listView.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.ishow_top_in));
		} else {
			this.listView.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.ishow_bottom_in));
		}
	}

	public boolean isShowFromTop() {
		return showFromTop;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
