/*
 * Shows a page of nearby-search categories around a centre point, read from a bundled asset and
 * laid out as rows of weighted items. onViewCreated binds the views and then calls setData, and a
 * new bundle for the live instance runs setData again. setData picks the centre POI, parses the
 * asset, builds the grid through LocalDataCallback and sets the title. Tapping an item starts a
 * nearby search for that item around the centre point. Tapping the title opens
 * SearchFromArroundFragment with the same centre point.
 */
package com.ixravik.search.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ResUtil;
import com.ixravik.map.R;
import com.ixravik.map.fragment.MapNodeFragment;
import com.ixravik.map.model.POI;
import com.ixravik.search.net.OnTaskEventListener;
import com.qualelin.api.maps.model.LatLng;

import java.util.ArrayList;

import unnamed.AppContextHolder;
import unnamed.BusLineResponse;
import unnamed.AdCodeManager;
import unnamed.ErrorLogger;
import unnamed.LoadingDialog;
import unnamed.PoiFactory;
import unnamed.ResultGroup;
import unnamed.RouteItem;
import unnamed.SearchDispatcher;

public class SearchCategoryFromTipFragment extends MapNodeFragment
		implements View.OnClickListener, AbsListView.OnScrollListener, LaunchMode.launchModeSingleInstance {

	private View bt_back;

	private TextView tv_search;

	private ScrollView sc;


	private POI searchPoi;

	private POI centerPoi;

	private LinearLayout ll_categoryRootLayout;
	private LoadingDialog progressDlg;

	private int preFirstPosition =0;

	/**
	 * Set in onNodeStart and read by onKeyDown to swallow a back press that comes too soon after
	 * the page starts.
	 */
	private long startTime;

	/**
	 * Replaced by handleData with the parsed groups and read by createGrid, one section per group.
	 */
	ArrayList<ResultGroup> categoryList = new ArrayList<>();

	@Override
	public void onNodeCreate(Bundle bundle) {
		super.onNodeCreate(bundle);
	}

	@Override
	public View onNodeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root layout params come from the container
		// that later adds it.
		return inflater.inflate(R.layout.search_category_search_from_tip_qualelin, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);

		setData();
	}

	@Override
	protected void onNewNodeFragmentBundle(NodeFragmentBundle bundle) {
		super.onNewNodeFragmentBundle(bundle);

		// Reloads the centre, the grid and the title for the new bundle, because this instance is
		// reused rather than recreated.
		setData();
	}

	private void initView(View v){

		tv_search = (TextView) v.findViewById(R.id.tv_search);
		bt_back = v.findViewById(R.id.title_btn_left);
		sc = (ScrollView) v.findViewById(R.id.scroll);
		ll_categoryRootLayout = (LinearLayout) v.findViewById(R.id.total_holder);

		bt_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	}


	private void setData(){
		// Each load starts at the top, since the old scroll offset would not fit the rebuilt grid.
		sc.scrollTo(0, 0);

		NodeFragmentBundle bundle = getNodeFragmentArguments();

		// With no bundle, nothing here runs, so the centre, the grid and the title keep their
		// earlier values.
		if(bundle != null){
			searchPoi = (POI) bundle.getObject("poi");

			// The centre is chosen in this order: the POI passed in, then the latest fix when a
			// location is available, then the map centre.
			if(searchPoi != null){
				centerPoi = searchPoi;
			}else{
				centerPoi = PoiFactory.createPoi();

				if(AppContextHolder.getLocation(5) != null){
					// This local shadows the field, so the field is written through
					// this.centerPoi.
					GeoPoint centerPoi = AppContextHolder.getLatestPoint();
					if(centerPoi != null){
						this.centerPoi.setPoint(centerPoi);
					}else{
						this.centerPoi.setPoint(getCenterPoint());
					}
				}else{
					// getCenterPoint returns null when there is no map holder, so the point may be
					// left null here.
					centerPoi.setPoint(getCenterPoint());
				}

			}

			readLocalData();

			setTitleText();
		}
	}

	private GeoPoint getCenterPoint() {
		GeoPoint centerPoint = null;
		if (getMapHolder() != null) {
			LatLng mapCenter = getMapHolder().getMapCenter();
			// GeoPoint takes longitude first, then latitude.
			centerPoint = new GeoPoint(mapCenter.longitude, mapCenter.latitude);
		}
		return centerPoint;
	}
	/**
	 * Runs the same callback steps that onFinish and onUICallback would, but in order and at once:
	 * handleData builds the view, then handleUpdate shows it.
	 */
	public void readLocalData(){
		String content = ResUtil.readStringFromAsets(getContext(),"arround_search_from_more_cache");
		BusLineResponse response = new BusLineResponse();
		response.parseResponse(content.getBytes());
		LocalDataCallback callback = new LocalDataCallback();
		callback.handleData(response);
		callback.handleUpdate(response);
	}

	class LocalDataCallback implements OnTaskEventListener {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish(Object object) {
			BusLineResponse response = (BusLineResponse) object;
			handleData(response);
		}

		@Override
		public void onUICallback(Object object) {
			BusLineResponse response = (BusLineResponse) object;
			handleUpdate(response);
		}

		/**
		 * Valid parsed data is used only while categoryList is empty, and a filled list leaves
		 * response.view null. Unparsed data always replaces the list. Parsed but invalid data does
		 * nothing.
		 */
		public void handleData(BusLineResponse response) {
			if(response.parsed && response.valid){
				byte[] content = response.rawData;
				int len = response.categories == null ? 0 : response.categories.size();
				if (categoryList == null || categoryList.size() == 0) {
					// Clearing parsed is what lets handleUpdate go on to show this view.
					response.parsed = false;

					categoryList = response.categories;
					response.view = createGrid();

				}
			}else if(!response.parsed){
				categoryList = response.categories;
				response.view = createGrid();
			}
		}

		public void handleUpdate(BusLineResponse response) {
			// Shows the grid only when handleData cleared parsed and built a view, then dismisses
			// any progress dialog.
			if(!response.parsed && response.view != null){

				refrashGrid(response.view);
				closeProgressDialog();
			}
		}
	}

	public View createGrid(){
		if(categoryList != null){
			LinearLayout rootContainer = new LinearLayout(getContext());
			rootContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			rootContainer.setOrientation(LinearLayout.VERTICAL);
			// The first group gets one label and all later groups get the other. The label goes to
			// each item's click listener.
			for (int i = 0; i < categoryList.size(); i++) {
				String label = "分类";
				if(i == 0){
					label = "推荐";
				}
				// A failing group is logged and skipped, but initGrid has already added its
				// section, so a partly filled section can stay in the grid.
				try {
					initGrid(rootContainer, categoryList.get(i),label);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
			return rootContainer;
		}
		return null;
	}

	/**
	 * Packs item.items in order into horizontal rows. A row keeps taking items until the sum of
	 * their columns reaches item.type, and each item's weight is its columns. For example, with
	 * type 4 and columns 1,1,2,1,3, the rows are [1,1,2] and [1,3]. An item that overshoots still
	 * ends the row.
	 */
	private void initGrid(LinearLayout rootContainer,
						  ResultGroup item,String label) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.search_categary_gridview_common, null);

		ImageView leftTop = (ImageView) view.findViewById(R.id.left_top);
		ImageView leftBottom = (ImageView) view.findViewById(R.id.left_bottom);
		leftTop.setImageResource(ResUtil.getResourceByReflect(getContext(),item.code));
		rootContainer.addView(view);

		LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
		int index = 0;
		while(true){
			LinearLayout lienarLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lienarLayout.setOrientation(LinearLayout.HORIZONTAL);
			lienarLayout.setLayoutParams(lp);
			int itemCount = 0;
			while(itemCount<item.type){
				// An empty items list throws here, and createGrid catches and logs it.
				RouteItem ri = item.items.get(index);
				itemCount+=ri.columns;
				LinearLayout.LayoutParams litemlp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				litemlp.weight = ri.columns;
				View v = inflater.inflate(R.layout.search_categary_common_item, null);
				v.setLayoutParams(litemlp);
				TextView mTextView = (TextView) v.findViewById(R.id.item_tv);
				if(!TextUtils.isEmpty(ri.tips)){
					// The tip text is appended right after the display name.
					String totalText = ri.displayName+ri.tips;
					SpannableString wordtoSpan = new SpannableString(totalText);
					// The colour runs from the end of the name to the end of name+highlight, so
					// only the highlight is coloured.
					wordtoSpan.setSpan(
							new ForegroundColorSpan(getContext().getResources().getColor(R.color.nearbyOrange))
									, ri.displayName.length(), totalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
					);
					mTextView.setText(wordtoSpan);
				}else{
					mTextView.setText(ri.displayName);
				}
				// first item of the row has no separator
				if(itemCount == ri.columns){
					v.findViewById(R.id.sep).setVisibility(View.INVISIBLE);
				}
				ImageView imageView = (ImageView) v.findViewById(R.id.item_iv);
				if(!TextUtils.isEmpty(ri.tipsIconType)){
					if(ri.tipsIconType.equals("new")){
						imageView.setImageResource(R.drawable.ico_mark_new);
						imageView.setVisibility(View.VISIBLE);
					}else if (ri.tipsIconType.equals("hot")){
						imageView.setImageResource(R.drawable.ico_mark_hot);
						imageView.setVisibility(View.VISIBLE);
					}
				}
				// The view is tagged with the item's actionType. The click itself is handled by
				// the listener set next.
				v.setTag(ri.actionType);
				v.setOnClickListener(new CategoryItemClickListener(ri ,imageView,label));
				lienarLayout.addView(v);
				index++;
				if(index == item.items.size())
					break;
			}
			// Separators go only between rows, never before the first one.
			if(rightLayout.getChildCount()>0){
				View sep = inflater.inflate(R.layout.search_categary_common_sep, null);
				rightLayout.addView(sep);
			}
			rightLayout.addView(lienarLayout);
			if(index==item.items.size())
				break;
		}
	}

	/**
	 * Holds one item's data for its click. The icon and label are stored, but onClick does not use
	 * them.
	 */
	class CategoryItemClickListener implements View.OnClickListener {
		private RouteItem item;
		private ImageView icon;
		String label = "";

		CategoryItemClickListener(RouteItem item,
								  ImageView iv,String label) {
			this.item = item;
			this.icon = iv;
			this.label = label;
		}

		@Override
		public void onClick(View arg0) {
			// centerPoi is read when the item is tapped, not when the listener is built, so after
			// a reload the search uses the new centre.
			new SearchDispatcher(SearchCategoryFromTipFragment.this, item.displayName, 2).searchNearby(centerPoi.getPoint(),item.searchName,0,null);
		}

	}

	private void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			// Clearing the field makes later calls do nothing.
			progressDlg = null;
		}
	}

	private void refrashGrid(View grid){
		ll_categoryRootLayout.removeAllViews();
		ll_categoryRootLayout.addView(grid);
	}

	public long getCurAdcode(int arg0,int arg1){
		return AdCodeManager.getInstance().getAdcodeProvider().getAdcode(arg0, arg1);
	}

	private void setTitleText() {
		tv_search.setText("在\"" + centerPoi.getName() + "\"周边搜索");
	}

	@Override
	public void onNodeStart() {
		super.onNodeStart();
		startTime =System.currentTimeMillis();
		preFirstPosition = 0;
	}

	@Override
	public void onClick(View v) {
		// The click is matched by view identity against the two bound views.
		if(v == bt_back){
			finishFragment();
		}else if(v == tv_search){
			// Hands the current centre POI to the around-search page, with draw_center set.
			NodeFragmentBundle bundle = new NodeFragmentBundle();
			bundle.putInt("search_type", 1);
			bundle.putString("from_page", "220000");
			bundle.putObject("poi", centerPoi);

			bundle.putBoolean("draw_center", true);

			startFragment(SearchFromArroundFragment.class, bundle);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key is always consumed here.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){//防止双击back关闭两个页面
			long cur = System.currentTimeMillis();
			// The window is 800 ms from onNodeStart. A back press at 500 ms is swallowed, while
			// one at 900 ms goes to the superclass.
			if(cur - startTime < 800){
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNodeResume() {
		super.onNodeResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
