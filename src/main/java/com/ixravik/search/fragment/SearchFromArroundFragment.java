/*
 * Runs nearby searches. onViewCreated calls initView to wire the search view, buttons and history
 * list, then setData to read the node bundle. From that bundle it takes the page code, hint,
 * keyword, city code, center POI and optional map rectangle. setData must follow initView because
 * it writes into autoEdit_keyWord and posSearchView. onNewNodeFragmentBundle reruns setData for a
 * reused instance. Every search goes through startSearch, which saves the query to history and
 * hands centerPoi, searchRect and searchPageTypeKey to SearchDispatcher.
 */
package com.ixravik.search.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordafen.library.container.LaunchMode;
import com.nordafen.library.container.NodeFragmentBundle;
import com.nordafen.library.model.GeoPoint;
import com.nordafen.library.util.ToastHelper;
import com.ixravik.map.R;
import com.ixravik.map.model.POI;
import com.ixravik.search.widget.AutoCompleteEdit;
import com.ixravik.search.widget.PosSearchView;

import java.util.Date;

import unnamed.AdCodeManager;
import unnamed.DateStringUtil;
import unnamed.ErrorLogger;
import unnamed.LocationProvider;
import unnamed.PoiFactory;
import unnamed.PoiRecord;
import unnamed.SearchDispatcher;
import unnamed.SearchHistoryManager;

/**
 * 周边搜索页
 * 
 */
public class SearchFromArroundFragment extends SearchBaseFragment 
		implements View.OnClickListener, LaunchMode.launchModeSingleInstance {

	private PosSearchView posSearchView;

	// 退出按钮
	private ImageButton  ibt_searchBack, 
	// 清空记录
	ibt_clean_history;
	// 搜索按钮
	private Button bt_search;

	// 语音按钮
	private View bt_voice;
	
	// 当前中心点
	private POI centerPoi = PoiFactory.createPoi();

	/**
	 * Set in setData to the same object as centerPoi when the bundle gives a non-null center, so a
	 * later change to centerPoi's point also shows here.
	 */
	private POI resultCenter = PoiFactory.createPoi();
	
	// 是否绘制中心点
	private boolean isDrawCenter = false;
	
	// 搜索历史记录容器
	private LinearLayout ll_search_his_container;

	// 来源页面
	private String fromPage="";
	
	private ScrollView scrollview_main;

	/*PosSearchView 中输入控件*/
	public AutoCompleteEdit autoEdit_keyWord;
	
	/**
	 * Stays -1 until setData sees from_page "220000" (2) or "620000" (1); any other from_page
	 * keeps the previous value. Every SearchDispatcher built here receives it.
	 */
	private int searchPageTypeKey = -1;
	/**
	 * Page code passed to posSearchView.setFromPage: 10049 by default and for "220000", 10300 for
	 * "620000".
	 */
	private int PAGE = 10049;
	/**
	 * Reset to null on each setData and filled only when search_type is 1 and the bundle holds a
	 * non-null map_rect.
	 */
	private Rect searchRect;
	/**
	 * Starts at 0 and keeps its previous value when a bundle has no search_type key.
	 */
	private int searchType;
	
	@Override
	public View onNodeCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root layout params are not resolved
		// against a parent.
		return inflater.inflate(R.layout.search_from_arround_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 1. 注册 UI监听器
		initView(view);

		// 2. 初始化UI数据
		setData();
	}

	@Override
	protected void onNewNodeFragmentBundle(NodeFragmentBundle nodeFragmentBundle) {
		super.onNewNodeFragmentBundle(nodeFragmentBundle);
		// Without this call a reused instance would keep the previous bundle's hint, keyword and
		// center.
		setData();
	}

	@Override
	public void onNodeResume() {
		super.onNodeResume();
		autoEdit_keyWord.requestFocus();
		// from_page is re-read on each resume, and skipSuggest stops restored text from popping up
		// suggestions.
		NodeFragmentBundle bundle = getNodeFragmentArguments();
		if (bundle != null) {
			fromPage = bundle.getString("from_page");
			// 不弹输入联想
			posSearchView.skipSuggest = true;
		}
	}

	/**
	 * 初始化界面
	 */
	protected void initView(View view) {
		posSearchView = (PosSearchView) view.findViewById(R.id.search_search_layout);
		posSearchView.setFragment(this);
		scrollview_main = (ScrollView)view.findViewById(R.id.main_scroll_view);
		// Hides the soft keyboard while the list is dragged; returning false leaves scrolling to
		// the ScrollView.
		scrollview_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// With no focused view there is no window token to hide the keyboard from, so
					// the event is passed on.
					if(getActivity().getCurrentFocus()==null){
						return false;
					}
					IBinder windowToken = getActivity().getCurrentFocus().getApplicationWindowToken();
					if (inputmanger != null && windowToken != null) {
						inputmanger.hideSoftInputFromWindow(windowToken, 0);
					}
				}
				return false;
			}
		});
		
		bt_search = (Button) view.findViewById(R.id.btn_search);
		// Starts disabled; posSearchView gets this button at setSearchButton below.
		bt_search.setEnabled(false);
		bt_voice = view.findViewById(R.id.btn_voicesearch);

		// 记录删除按钮
		ibt_clean_history = (ImageButton) view
				.findViewById(R.id.clean_history);
		// 返回按钮
		ibt_searchBack = (ImageButton) view
				.findViewById(R.id.btn_search_back);
		ibt_searchBack.setOnClickListener(this);
		ibt_clean_history.setOnClickListener(this);

		bt_search.setOnClickListener(this);
		bt_voice.setOnClickListener(this);

		// 搜索历史记录
		ll_search_his_container = (LinearLayout) view
				.findViewById(R.id.search_his_container);

		/******************* 初始化 输入控件 ********************/
		autoEdit_keyWord = (AutoCompleteEdit) posSearchView.findViewById(R.id.search_text);
		posSearchView.setInputSuggestType("poi|bus|busline");
		posSearchView.setSearchButton(bt_search);
		posSearchView.setShowVoiceBtn(false);

		// 输入控件事件监听
		posSearchView.setPosSearchViewEventListener(new PosSearchView.SearchViewListener() {
			
			@Override
			public void onTyping() {	
			}
			
			// Both callbacks hide the voice button, so only the search button toggles.
			@Override
			public void onSearchEnabled() {
				bt_search.setVisibility(View.VISIBLE);
				bt_voice.setVisibility(View.GONE);
			}

			@Override
			public void onSearchDisabled() {
				bt_search.setVisibility(View.GONE);
				bt_voice.setVisibility(View.GONE);
			}

			@Override
			public void onItemPicked(PoiRecord poiRecord) {

				try {
					// A history entry with a description and a non-zero id is replayed through
					// SearchDispatcher.startSearch with its stored description, city and title.
					// Any other pick has its name checked and searched around centerPoi.
					if (poiRecord.getDescription() != null
							&& !"".equals(poiRecord.getDescription())
							&& SearchHistoryManager.getIdOf(poiRecord) != 0) {
						// 搜索框里直接搜索
						new SearchDispatcher(SearchFromArroundFragment.this, poiRecord.getName(),
								searchPageTypeKey).startSearch(poiRecord
								.getDescription(), searchRect,
								2, poiRecord
										.getName(),
								poiRecord.getCity(), poiRecord.getTitle(),
								poiRecord);
					} else {
						String keyword = poiRecord.getName();
						if (!check(keyword)) {
							return;
						}
						startSearch(keyword, poiRecord);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

			}

			@Override
			public void onInputCleared() {
				
			}
		});
		// 显示历史搜索
		posSearchView.setHisType(0);
		posSearchView.bindViews(null, ll_search_his_container,
				view.findViewById(R.id.history_tip_img));
		posSearchView.setFromPage(PAGE);
		
		
	}
	
	public void showNoSearchData(String keyword){
		if(posSearchView!=null){
			posSearchView.showNoResultTip(keyword);
		}
	}

	/**
	 * 填充界面数据
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void setData() {
		// 从Bundle里面取出各个参数
		NodeFragmentBundle bundle = getNodeFragmentArguments();
		String keyWord = null;
		if (bundle != null) {
			
			fromPage = bundle.getString("from_page");
			autoEdit_keyWord.setText("");
			// 不弹输入联想
			posSearchView.skipSuggest = true;
			
			
			// from_page codes pick the hint text, the search type key and the page code together.
			if ("220000".equals(fromPage)) { // 周边搜索
				autoEdit_keyWord.setHint(R.string.search_arround);
				searchPageTypeKey = 2;
				PAGE = 10049;
				posSearchView.setFromPage(PAGE);
			} else if ("620000".equals(fromPage)) {
				autoEdit_keyWord.setHint(R.string.search_nearby);
				PAGE = 10300;
				searchPageTypeKey = 1;
				posSearchView.setFromPage(PAGE);
			}
			
			// 初始化搜索关键字
			keyWord = bundle.getString("keyWord");
			autoEdit_keyWord.setText(keyWord);

			GeoPoint centerGeoPoint = null;
			// With no map holder centerGeoPoint stays null. The adcode lookup then throws inside
			// the try, the error is logged and the city code is left unset.
			if (getMapHolder() != null) {
				centerGeoPoint = new GeoPoint(getMapHolder().getMapCenter().longitude, getMapHolder().getMapCenter().latitude);
			}
			
			try {
				String adcode = AdCodeManager.getInstance().getAdCode().getAdcode(centerGeoPoint.x, centerGeoPoint.y)+ "";
				posSearchView.setCitycode(adcode);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			
			posSearchView.setCenterPoint(centerGeoPoint);
			
			// 初始化中心点
			if (bundle.containsKey("poi")) {
				// If the stored "poi" object is null, the fallback below builds a POI at the
				// latest known position.
				centerPoi = (POI) bundle.getObject("poi");
			} else {
				POI poi = PoiFactory.createPoi();
				poi.setPoint(new SearchDispatcher(this, null, -1).getMapCenterPoint());
				centerPoi = poi;
			}
			
			if(centerPoi != null) {
				resultCenter = centerPoi;
			} else {
				centerPoi = PoiFactory.createPoi("", LocationProvider.getLatestPosition());
			}
			
			// 搜索类型
			if (bundle.containsKey("search_type")) {
				searchType = bundle.getInt("search_type", 2);
			}
			isDrawCenter = bundle.getBoolean("draw_center", false);
			
			searchRect = null;
			// The condition reduces to searchType == 1. The center is the rectangle midpoint with
			// integer division: left 100, right 300, top 50, bottom 150 gives (200, 100).
			if (searchType != 2 && searchType == 1) {
				if (bundle.containsKey("map_rect") && bundle.getObject("map_rect") != null) {
					searchRect = (Rect) bundle.getObject("map_rect");
					int centerX = searchRect.left+ (searchRect.right - searchRect.left) / 2;
					int centerY = searchRect.top+ (searchRect.bottom - searchRect.top) / 2;
					centerPoi.setPoint(new GeoPoint(centerX, centerY));
				}
			}

			try {
				String input = autoEdit_keyWord.getText().toString();
				// Puts the cursor after the keyword set from the bundle.
				autoEdit_keyWord.setSelection(input.length());
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		// With no bundle, keyWord stays null and isEmpty short-circuits before bundle is read.
		if (!TextUtils.isEmpty(keyWord) && bundle.getBoolean("start_search")) {
			startSearch(keyWord, null);
		}
	}

	@Override
	public void onClick(View view) {

		try {
			if ("220000".equals(fromPage)) {
			}else if ("620000".equals(fromPage)){
			}
		}catch (Exception e) {}
		
		if (view == bt_search) {
			synchronized (view) {
				final String str = autoEdit_keyWord.getText().toString();
				if (!check(str)) {
					return;
				}
				try {
					// A fresh record carrying the typed text lets startSearch store it in history.
					PoiRecord poiRecord = new PoiRecord();
					poiRecord.setName(str);
					posSearchView.setVoiceSearch(false);
					startSearch(str, poiRecord);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		} else if (view == ibt_searchBack) {
			LocationProvider.goBack();
		} else if (view == ibt_clean_history) {
			// Clears all history, then redraws the list so the empty state shows at once.
			SearchHistoryManager.getInstance(LocationProvider.getApplicationContext()).clearAll();
			posSearchView.showHistory();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the hardware search key so the default handler never runs.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// 不处理搜索键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 顶部的搜索进行搜索
	 */
	public void startSearch(String keyWord, PoiRecord poiRecord) {
		// A null record is replaced by one named after the keyword. Title, rank, score, status and
		// timestamp are then reset so the history entry reflects this search.
		if(poiRecord == null){
			poiRecord = new PoiRecord();
			poiRecord.setName(keyWord);
		}
		poiRecord.setTitle(keyWord);
		poiRecord.setRank(0);
		poiRecord.setScore(0);
		poiRecord.setStatus(0);
		poiRecord.setCreatedAt(new Date());
		SearchHistoryManager.getInstance(LocationProvider.getApplicationContext()).saveRecord(poiRecord);

		if (poiRecord != null) {
			poiRecord.getTitle();
		}
		/*************************************************************************************/
		/*									搜索方式 中心点方式										*/
		/************************************************************************************/

		posSearchView.setVoiceSearch(false);
		// Searches around centerPoi's point, limited to searchRect only when setData filled it
		// from a map rectangle.
		new SearchDispatcher(this, keyWord, searchPageTypeKey).searchNearPoint(null,
				centerPoi.getPoint(), searchRect,
				2, null);
	}

	/**
	 * 校验搜索关键字是否合法
	 */
	private boolean check(String keyword) {
		// Only empty or whitespace-only text is rejected with a toast; a null keyword passes the
		// check.
		if (keyword != null && keyword.trim().length() == 0) {
			ToastHelper.showLongToast(
					getString(R.string.act_search_error_searchcontempty),
					Gravity.CENTER, 0, 0);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the last from_page read from a bundle; null if that bundle lacked the key.
	 */
	public String getFromPage() {
		return fromPage;
	}

}
